/*
 * Publishes GET /depo-balance-registers, which pulls depo balance register entries from the state
 * loader and returns them wrapped in CommonGetAllResponse. The queueOperator parameter is
 * forwarded to AbstractQueueController and is not referenced again in this class.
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

import ru.zennonia.classes.statics.data.register.DepoBalanceRegister;
import ru.tordenor.clearing.backendapi.controller.queue.AbstractQueueController;
import ru.tordenor.clearing.backendapi.controller.response.entity.CommonGetAllResponse;
import ru.tordenor.clearing.backendapi.service.IOperator;
import ru.tordenor.clearing.backendapi.service.IStateLoader;

@Controller
@RequestMapping("/depo-balance-registers")
public class DepoBalanceRegisterController extends AbstractQueueController {
    private final IStateLoader stateLoader;

    @Autowired
    public DepoBalanceRegisterController(
            IOperator queueOperator
            , IStateLoader stateLoader) {
        // The parameter is named queueOperator here but plays the same role as operator in the
        // sibling controllers: it goes straight to the parent.
        super(queueOperator);
        this.stateLoader = stateLoader;
    }

    @ApiOperation(value = "get all depoBalanceRegister's")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class)
    })
    @RequestMapping(method = RequestMethod.GET)
    @ResponseBody
    public CommonGetAllResponse getAll() {

        Collection<Map<String, Object>> all = stateLoader.getAllMetaTransform("Map_DepoBalanceRegister", DepoBalanceRegister.class);

        CommonGetAllResponse response = new CommonGetAllResponse();
        // The String-keyed maps loaded for "Map_DepoBalanceRegister" and DepoBalanceRegister.class
        // are handed to fromEntity; the response object is new on every request.
        response.fromEntity(all);

        return response;
    }
}
