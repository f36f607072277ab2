/*
 * Serves GET /cross-rate with every SCrossRate record from the state loader, read-only. The
 * handler asks IStateLoader for the "Map_SCrossRate" entries typed by SCrossRate, gets back a
 * collection of string-keyed maps, and wraps them in a CommonGetAllResponse. Because of
 * @ResponseBody, Spring writes that object as the response body.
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

import ru.zennonia.classes.statics.data.misc.SCrossRate;
import ru.tordenor.clearing.backendapi.controller.queue.AbstractQueueController;
import ru.tordenor.clearing.backendapi.controller.response.entity.CommonGetAllResponse;
import ru.tordenor.clearing.backendapi.service.IOperator;
import ru.tordenor.clearing.backendapi.service.IStateLoader;

@Controller
@RequestMapping(value = "/cross-rate")
public class SCrossRateController extends AbstractQueueController {

    /**
     * The loader is the only data source here; only the operator is passed to the base class.
     */
    private final IStateLoader stateLoader;

    @Autowired
    public SCrossRateController(
            IOperator operator,
            IStateLoader stateLoader
    ) {
        // The operator is kept by AbstractQueueController and is unused by this controller's
        // handler.
        super(operator);
        this.stateLoader = stateLoader;
    }

    @ApiOperation(
            value = "get all cross-rate's."
    )
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class)
    })
    @RequestMapping(
            method = RequestMethod.GET
    )
    @ResponseBody
    public CommonGetAllResponse getAll() {
        // Key and entity class go in as a pair, and the result is generic maps, not SCrossRate
        // objects.
        Collection<Map<String, Object>> entity = stateLoader.getAllMetaTransform("Map_SCrossRate", SCrossRate.class);
        CommonGetAllResponse response = new CommonGetAllResponse();
        // Whatever the loader returns, including an empty collection, is wrapped without checks.
        response.fromEntity(entity);
        return response;
    }

}
