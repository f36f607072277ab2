/*
 * Provides GET /liabilities-registers, which returns every liabilities register entry the state
 * loader gives back, wrapped in a CommonGetAllResponse. Control flows from Spring's dispatch into
 * getAll, through one loader call, then into the response object, with no branching.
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

import ru.zennonia.classes.statics.data.register.LiabilitiesRegister;
import ru.tordenor.clearing.backendapi.controller.queue.AbstractQueueController;
import ru.tordenor.clearing.backendapi.controller.response.entity.CommonGetAllResponse;
import ru.tordenor.clearing.backendapi.service.IOperator;
import ru.tordenor.clearing.backendapi.service.IStateLoader;

@Controller
@RequestMapping("/liabilities-registers")
public class LiabilitiesRegisterController extends AbstractQueueController {
    private final IStateLoader stateLoader;

    @Autowired
    public LiabilitiesRegisterController(
            IOperator operator
            , IStateLoader stateLoader) {
        // super must come first in a Java constructor; only afterwards can the final loader field
        // be assigned.
        super(operator);
        this.stateLoader = stateLoader;
    }

    @ApiOperation(value = "get all liabilitiesRegister 's")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class)
    })
    @RequestMapping(method = RequestMethod.GET)
    @ResponseBody
    public CommonGetAllResponse getAll() {

        // The literal "Map_LiabilitiesRegister" and LiabilitiesRegister.class select and shape
        // what is read. Neither depends on the request, so repeated calls differ only if the
        // loaded data changes.
        Collection<Map<String, Object>> all = stateLoader.getAllMetaTransform("Map_LiabilitiesRegister"
                , LiabilitiesRegister.class);

        CommonGetAllResponse response = new CommonGetAllResponse();
        response.fromEntity(all);

        return response;
    }

}
