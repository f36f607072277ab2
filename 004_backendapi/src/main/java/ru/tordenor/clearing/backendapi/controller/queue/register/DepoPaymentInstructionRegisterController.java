/*
 * Handles GET /depo-payment-instruction-registers by asking the state loader for all depo payment
 * instruction register entries and returning them in a CommonGetAllResponse. Construction takes an
 * operator for the parent class and the loader for reads. After that this class holds no mutable
 * field, since its only field is final.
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

import ru.zennonia.classes.statics.data.register.DepoPaymentInstructionRegister;
import ru.tordenor.clearing.backendapi.controller.queue.AbstractQueueController;
import ru.tordenor.clearing.backendapi.controller.response.entity.CommonGetAllResponse;
import ru.tordenor.clearing.backendapi.service.IOperator;
import ru.tordenor.clearing.backendapi.service.IStateLoader;

@Controller
@RequestMapping("/depo-payment-instruction-registers")
public class DepoPaymentInstructionRegisterController extends AbstractQueueController {
    private final IStateLoader stateLoader;

    @Autowired
    public DepoPaymentInstructionRegisterController(
            IOperator queueOperator
            , IStateLoader stateLoader) {
        super(queueOperator);
        this.stateLoader = stateLoader;
    }

    @ApiOperation(value = "get all depoPaymentInstructionRegister's")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class)
    })
    @RequestMapping(method = RequestMethod.GET)
    @ResponseBody
    public CommonGetAllResponse getAll() {

        // The name "Map_DepoPaymentInstructionRegister" and DepoPaymentInstructionRegister.class
        // go to getAllMetaTransform together; the client receives its result, a collection of
        // String-keyed maps, inside the response.
        Collection<Map<String, Object>> all = stateLoader.getAllMetaTransform("Map_DepoPaymentInstructionRegister"
                , DepoPaymentInstructionRegister.class);

        CommonGetAllResponse response = new CommonGetAllResponse();
        response.fromEntity(all);

        // Returned unchanged; @ResponseBody makes Spring serialize it as the body instead of
        // resolving a view.
        return response;
    }
}
