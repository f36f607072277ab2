/*
 * Serves one read-only GET endpoint at /securities/fixed-income-cash-flows. getAll asks the state
 * loader for the entries under "Map_FixedIncomeCashFlow", passing FixedIncomeCashFlow.class with
 * that name. It then has CommonGetAllResponse.fromEntity copy the returned collection of
 * String-keyed maps, and Spring serializes that object as the body. No create, update or delete
 * handler is mapped here, so requests never pass through processRequest.
 */
package ru.tordenor.clearing.backendapi.controller.queue.securities;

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

import ru.zennonia.classes.statics.data.instrument.issue.FixedIncomeCashFlow;
import ru.tordenor.clearing.backendapi.controller.queue.AbstractQueueController;
import ru.tordenor.clearing.backendapi.controller.response.entity.CommonGetAllResponse;
import ru.tordenor.clearing.backendapi.service.IOperator;
import ru.tordenor.clearing.backendapi.service.IStateLoader;

/**
 * API for fixed income securities cash flows.
 */
@Controller
@RequestMapping("/securities/fixed-income-cash-flows")
public class FixedIncomeCashFlowController extends AbstractQueueController {
    /**
     * Holds the only dependency that getAll uses; final, and assigned once by the constructor.
     */
    private final IStateLoader stateLoader;

    /**
     * Controller constructor, takes class-specific service as a parameter.
     *
     * @param operator    global operator API service.
     * @param stateLoader state request service.
     */
    @Autowired
    public FixedIncomeCashFlowController(IOperator operator, IStateLoader stateLoader) {
        // The operator is kept only by AbstractQueueController; this class does not use it itself.
        super(operator);
        this.stateLoader = stateLoader;
    }

    /**
     * get all fixed income cash flow securities.
     *
     * @return all fixed income cash flow securities.
     */
    @ApiOperation(value = "get all fixed income cash flow securities.")
    @ApiResponses(
            @ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class)
    )
    @RequestMapping(method = RequestMethod.GET)
    @ResponseBody
    public CommonGetAllResponse getAll() {
        // Changing the map name without changing the class, or the reverse, makes the loader pair
        // mismatched data. The items come back as generic field maps.
        Collection<Map<String, Object>> all = stateLoader.getAllMetaTransform("Map_FixedIncomeCashFlow", FixedIncomeCashFlow.class);
        CommonGetAllResponse response = new CommonGetAllResponse();
        // The response object is created per request and filled from the loader's collection
        // before it is returned.
        response.fromEntity(all);
        return response;
    }
}
