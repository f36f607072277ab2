/*
 * Serves one read-only GET endpoint at /securities/coupon-periods. getAll asks the state loader
 * for the entries under "Map_CouponPeriod", passing CouponPeriod.class with that name, and wraps
 * the resulting String-keyed maps in a CommonGetAllResponse that Spring writes as the response
 * body. Unlike the security controllers next to it, this class maps no POST, PUT or DELETE
 * handler, so it never calls processRequest.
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

import ru.zennonia.classes.statics.data.instrument.issue.CouponPeriod;
import ru.tordenor.clearing.backendapi.controller.queue.AbstractQueueController;
import ru.tordenor.clearing.backendapi.controller.response.entity.CommonGetAllResponse;
import ru.tordenor.clearing.backendapi.service.IOperator;
import ru.tordenor.clearing.backendapi.service.IStateLoader;

/**
 * API for coupon periods.
 */
@Controller
@RequestMapping("/securities/coupon-periods")
public class CouponPeriodController extends AbstractQueueController {
    /**
     * Set once in the constructor and read only by getAll; the operator goes to the parent class
     * instead.
     */
    private final IStateLoader stateLoader;

    /**
     * Controller constructor, takes class-specific service as a parameter.
     *
     * @param operator    global operator API service.
     * @param stateLoader state request service.
     */
    @Autowired
    public CouponPeriodController(IOperator operator, IStateLoader stateLoader) {
        super(operator);
        this.stateLoader = stateLoader;
    }

    /**
     * get all coupon periods.
     *
     * @return all coupon periods.
     */
    @ApiOperation(value = "get all coupon periods.")
    @ApiResponses(
            @ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class)
    )
    @RequestMapping(method = RequestMethod.GET)
    @ResponseBody
    public CommonGetAllResponse getAll() {
        // The map name and the class passed with it must refer to the same entity. The loader
        // returns String-keyed maps, not CouponPeriod instances.
        Collection<Map<String, Object>> all = stateLoader.getAllMetaTransform("Map_CouponPeriod", CouponPeriod.class);
        CommonGetAllResponse response = new CommonGetAllResponse();
        // A new response is built on every call, so no state is shared between requests.
        response.fromEntity(all);
        return response;
    }
}
