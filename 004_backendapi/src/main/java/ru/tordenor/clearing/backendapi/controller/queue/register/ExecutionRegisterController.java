/*
 * Exposes GET /execution-registers, returning all execution register entries loaded via the
 * injected state loader in a CommonGetAllResponse. The class adds this single query to
 * AbstractQueueController and passes the operator up without using it itself.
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

import ru.zennonia.classes.statics.data.register.ExecutionRegister;
import ru.tordenor.clearing.backendapi.controller.queue.AbstractQueueController;
import ru.tordenor.clearing.backendapi.controller.response.entity.CommonGetAllResponse;
import ru.tordenor.clearing.backendapi.service.IOperator;
import ru.tordenor.clearing.backendapi.service.IStateLoader;

@Controller
@RequestMapping("/execution-registers")
public class ExecutionRegisterController extends AbstractQueueController {
    private final IStateLoader stateLoader;

    /**
     * With autowired constructor injection, Spring must provide both an IOperator and an
     * IStateLoader bean, or the controller cannot be created.
     */
    @Autowired
    public ExecutionRegisterController(
            IOperator operator
            , IStateLoader stateLoader) {
        super(operator);
        this.stateLoader = stateLoader;
    }

    @ApiOperation(value = "get all executionRegister's")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class)
    })
    @RequestMapping(method = RequestMethod.GET)
    @ResponseBody
    public CommonGetAllResponse getAll() {

        // Loads by the pair "Map_ExecutionRegister" and ExecutionRegister.class. The collection of
        // String-keyed maps is then wrapped rather than returned directly, so every register
        // endpoint here has the same response type.
        Collection<Map<String, Object>> all = stateLoader.getAllMetaTransform("Map_ExecutionRegister", ExecutionRegister.class);

        CommonGetAllResponse response = new CommonGetAllResponse();
        response.fromEntity(all);

        return response;
    }


}
