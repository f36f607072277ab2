/*
 * Offers one read-only endpoint, GET /exclude-liabilities-registers, that returns the exclude
 * liabilities register entries from the state loader, wrapped in a CommonGetAllResponse. The
 * handler takes no input, so every call reads the whole set without filtering or paging.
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

import ru.zennonia.classes.statics.data.register.ExcludeLiabilitiesRegister;
import ru.tordenor.clearing.backendapi.controller.queue.AbstractQueueController;
import ru.tordenor.clearing.backendapi.controller.response.entity.CommonGetAllResponse;
import ru.tordenor.clearing.backendapi.service.IOperator;
import ru.tordenor.clearing.backendapi.service.IStateLoader;

@Controller
@RequestMapping("/exclude-liabilities-registers")
public class ExcludeLiabilitiesRegisterController extends AbstractQueueController {
    /**
     * Holds the loader used by getAll; the field is final, so it cannot be swapped after
     * construction.
     */
    private final IStateLoader stateLoader;

    @Autowired
    public ExcludeLiabilitiesRegisterController(
            IOperator operator
            , IStateLoader stateLoader) {
        super(operator);
        this.stateLoader = stateLoader;
    }

    @ApiOperation(value = "get all excludeLiabilitiesRegister's")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class)
    })
    @RequestMapping(method = RequestMethod.GET)
    @ResponseBody
    public CommonGetAllResponse getAll() {

        // Uses the literal "Map_ExcludeLiabilitiesRegister" with ExcludeLiabilitiesRegister.class;
        // the returned collection goes to fromEntity exactly as the loader produced it.
        Collection<Map<String, Object>> all = stateLoader.getAllMetaTransform("Map_ExcludeLiabilitiesRegister"
                , ExcludeLiabilitiesRegister.class);

        // Built fresh on each request, so no response state is shared between calls.
        CommonGetAllResponse response = new CommonGetAllResponse();
        response.fromEntity(all);

        return response;
    }
}
