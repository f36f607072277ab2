/*
 * Serves one GET endpoint under /money-payment-instruction-register that returns the contents of
 * the Map_MoneyPaymentInstructionRegister store. Spring routes the request to getAll. getAll asks
 * the state loader for the entries typed as MoneyPaymentInstructionRegister, receives each as a
 * map of field names to values, and wraps the collection in a CommonGetAllResponse, which Spring
 * serialises as the body.
 */
package ru.tordenor.clearing.backendapi.controller.queue.register;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.Collection;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

import ru.zennonia.classes.statics.data.register.MoneyPaymentInstructionRegister;
import ru.tordenor.clearing.backendapi.controller.queue.AbstractQueueController;
import ru.tordenor.clearing.backendapi.controller.response.entity.CommonGetAllResponse;
import ru.tordenor.clearing.backendapi.service.IOperator;
import ru.tordenor.clearing.backendapi.service.IStateLoader;

@Controller
@RequestMapping(value = "/money-payment-instruction-register")
public class MoneyPaymentInstructionRegisterController extends AbstractQueueController {

    /**
     * Set once through constructor injection and read only by getAll.
     */
    private final IStateLoader stateLoader;

    @Autowired
    public MoneyPaymentInstructionRegisterController(IOperator operator, IStateLoader stateLoader) {
        // The operator is handed only to the base class; this controller keeps no reference of its
        // own to it.
        super(operator);
        this.stateLoader = stateLoader;
    }

    @ApiOperation(value = "get all moneyPaymentInstructionRegister's")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class)})
    @RequestMapping(method = RequestMethod.GET)
    @ResponseBody
    public CommonGetAllResponse getAll() {
        // No predicate is passed, so nothing is filtered here, and the response grows with the
        // store.
        Collection<Map<String, Object>> all = stateLoader.getAllMetaTransform("Map_MoneyPaymentInstructionRegister", MoneyPaymentInstructionRegister.class);
        CommonGetAllResponse response = new CommonGetAllResponse();
        response.fromEntity(all);
        return response;
    }
}
