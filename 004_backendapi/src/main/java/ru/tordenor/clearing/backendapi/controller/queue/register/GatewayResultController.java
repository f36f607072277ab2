/*
 * Serves GET /gateway-result, which reads all gateway result entries through the state loader and
 * returns them as a CommonGetAllResponse. Like the register controllers beside it, it passes the
 * operator to AbstractQueueController and declares no command handler.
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

import ru.zennonia.classes.statics.data.register.GatewayResult;
import ru.tordenor.clearing.backendapi.controller.queue.AbstractQueueController;
import ru.tordenor.clearing.backendapi.controller.response.entity.CommonGetAllResponse;
import ru.tordenor.clearing.backendapi.service.IOperator;
import ru.tordenor.clearing.backendapi.service.IStateLoader;

@Controller
@RequestMapping("/gateway-result")
public class GatewayResultController extends AbstractQueueController {
    private final IStateLoader stateLoader;

    @Autowired
    public GatewayResultController(IOperator operator, IStateLoader stateLoader) {
        super(operator);
        this.stateLoader = stateLoader;
    }

    /**
     * The operation text in this annotation appears as is in the generated API description; the
     * path served is still /gateway-result with GET.
     */
    @ApiOperation(value = "get all pair-sdf.")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class)
    })
    @RequestMapping(method = RequestMethod.GET)
    @ResponseBody
    public CommonGetAllResponse getAll() {
        // Requests data under "Map_GatewayResult" with GatewayResult.class and hands the resulting
        // String-keyed maps to a new response.
        Collection<Map<String, Object>> all = stateLoader.getAllMetaTransform("Map_GatewayResult"
                , GatewayResult.class);

        CommonGetAllResponse response = new CommonGetAllResponse();
        response.fromEntity(all);

        return response;
    }

}
