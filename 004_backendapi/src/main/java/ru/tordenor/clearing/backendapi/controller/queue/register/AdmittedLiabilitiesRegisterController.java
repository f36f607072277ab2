/*
 * Serves a single read-only GET on /admitted-liabilities-registers that loads admitted liabilities
 * register entries through the injected state loader and returns them in a CommonGetAllResponse.
 * The operator argument is only passed up to AbstractQueueController; no command endpoint is
 * declared here, so this class does not use it itself.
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

import ru.zennonia.classes.statics.data.register.AdmittedLiabilitiesRegister;
import ru.tordenor.clearing.backendapi.controller.queue.AbstractQueueController;
import ru.tordenor.clearing.backendapi.controller.response.entity.CommonGetAllResponse;
import ru.tordenor.clearing.backendapi.service.IOperator;
import ru.tordenor.clearing.backendapi.service.IStateLoader;

@Controller
@RequestMapping("/admitted-liabilities-registers")
public class AdmittedLiabilitiesRegisterController extends AbstractQueueController {
    private final IStateLoader stateLoader;

    @Autowired
    public AdmittedLiabilitiesRegisterController(
            IOperator operator
            , IStateLoader stateLoader) {
        // The parent constructor must run first; the loader is stored afterwards in the final
        // field.
        super(operator);
        this.stateLoader = stateLoader;
    }

    @ApiOperation(value = "get all admittedLiabilitiesRegister's")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class)
    })
    @RequestMapping(method = RequestMethod.GET)
    @ResponseBody
    public CommonGetAllResponse getAll() {

        // The map name "Map_AdmittedLiabilitiesRegister" and the AdmittedLiabilitiesRegister class
        // are passed as a pair; the loader returns String-keyed maps, and those are what the
        // response carries.
        Collection<Map<String, Object>> all = stateLoader.getAllMetaTransform("Map_AdmittedLiabilitiesRegister"
                , AdmittedLiabilitiesRegister.class);

        CommonGetAllResponse response = new CommonGetAllResponse();
        response.fromEntity(all);

        return response;
    }

}
