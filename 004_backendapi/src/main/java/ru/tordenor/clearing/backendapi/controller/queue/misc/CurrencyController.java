/*
 * Serves GET /currencies with the full set of Currency records from the state loader, read-only.
 * The handler asks IStateLoader for the "Map_Currency" entries typed as Currency, gets them back
 * as a collection of string-keyed maps, and wraps them in a CommonGetAllResponse. @ResponseBody
 * makes Spring write that object straight into the response body.
 */
package ru.tordenor.clearing.backendapi.controller.queue.misc;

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

import ru.zennonia.classes.statics.data.misc.Currency;
import ru.tordenor.clearing.backendapi.controller.queue.AbstractQueueController;
import ru.tordenor.clearing.backendapi.controller.response.entity.CommonGetAllResponse;
import ru.tordenor.clearing.backendapi.service.IOperator;
import ru.tordenor.clearing.backendapi.service.IStateLoader;

@Controller
@RequestMapping(value = "/currencies")
public class CurrencyController extends AbstractQueueController {

    /**
     * Source of currency data for the GET handler; the base class gets only the operator.
     */
    private final IStateLoader stateLoader;

    @Autowired
    public CurrencyController(
            IOperator operator,
            IStateLoader stateLoader
    ) {
        // Hands the operator to AbstractQueueController; the handler here does not use it.
        super(operator);
        this.stateLoader = stateLoader;
    }

    @ApiOperation(
            value = "get all currencies."
    )
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class)
    })
    @RequestMapping(
            method = RequestMethod.GET
    )
    @ResponseBody
    public CommonGetAllResponse getAll() {
        // Key and entity class are passed as a pair, and the entries come back as maps rather than
        // Currency objects.
        Collection<Map<String, Object>> entity = stateLoader.getAllMetaTransform("Map_Currency", Currency.class);
        CommonGetAllResponse response = new CommonGetAllResponse();
        // The collection is handed to the wrapper as returned, with no filtering done here.
        response.fromEntity(entity);
        return response;
    }

}
