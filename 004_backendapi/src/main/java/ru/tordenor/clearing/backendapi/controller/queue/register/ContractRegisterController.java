/*
 * Provides one GET endpoint at /contract-registers that returns every contract register entry the
 * state loader yields, wrapped in a CommonGetAllResponse. The class extends
 * AbstractQueueController only to supply it the operator; it defines no POST handler of its own.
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

import ru.zennonia.classes.statics.data.register.ContractRegister;
import ru.tordenor.clearing.backendapi.controller.queue.AbstractQueueController;
import ru.tordenor.clearing.backendapi.controller.response.entity.CommonGetAllResponse;
import ru.tordenor.clearing.backendapi.service.IOperator;
import ru.tordenor.clearing.backendapi.service.IStateLoader;

@Controller
@RequestMapping("/contract-registers")
public class ContractRegisterController extends AbstractQueueController {
    /**
     * Final and assigned only in the constructor, so a controller instance reads through the same
     * loader for its whole lifetime.
     */
    private final IStateLoader stateLoader;

    @Autowired
    public ContractRegisterController(
            IOperator operator
            , IStateLoader stateLoader) {

        super(operator);
        this.stateLoader = stateLoader;
    }

    @ApiOperation(value = "get all contract registers.")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class)
    })
    @RequestMapping(method = RequestMethod.GET)
    @ResponseBody
    public CommonGetAllResponse getAll() {

        // The loader is keyed by the literal "Map_ContractRegister" plus ContractRegister.class,
        // independent of the URL path above.
        Collection<Map<String, Object>> all = stateLoader.getAllMetaTransform("Map_ContractRegister", ContractRegister.class);

        CommonGetAllResponse response = new CommonGetAllResponse();
        // A new response object is created per call and filled from the loaded collection; an
        // empty collection still yields a response, since nothing here checks the size.
        response.fromEntity(all);

        return response;
    }

}
