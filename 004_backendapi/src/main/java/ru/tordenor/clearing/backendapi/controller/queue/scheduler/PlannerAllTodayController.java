/*
 * Read-only REST endpoint at /schedule/planners-all-today that returns every PlannerAllToday entry
 * loaded by IStateLoader from the map named Map_PlannerAllToday, wrapped in a
 * CommonGetAllResponse. It defines no write endpoint, although the operator is still handed to
 * AbstractQueueController.
 */
package ru.tordenor.clearing.backendapi.controller.queue.scheduler;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

import ru.zennonia.classes.statics.data.scheduler.PlannerAllToday;
import ru.tordenor.clearing.backendapi.controller.queue.AbstractQueueController;
import ru.tordenor.clearing.backendapi.controller.response.entity.CommonGetAllResponse;
import ru.tordenor.clearing.backendapi.service.IOperator;
import ru.tordenor.clearing.backendapi.service.IStateLoader;

@Controller
@RequestMapping("/schedule/planners-all-today")
public class PlannerAllTodayController extends AbstractQueueController {
    private final IStateLoader stateLoader;

    @Autowired
    public PlannerAllTodayController(IStateLoader stateLoader, IOperator operator) {
        super(operator);
        this.stateLoader = stateLoader;
    }

    @ApiOperation(value = "get all PlannerAllToday objects.")
    @ApiResponses({@ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class)})
    @RequestMapping(method = RequestMethod.GET)
    public @ResponseBody
    CommonGetAllResponse getAll() {
        // Same load-and-wrap pattern as the other scheduler controllers. The class passed here
        // must match the entries that map holds, or the conversion does not fit.
        var all = stateLoader.getAllMetaTransform("Map_PlannerAllToday", PlannerAllToday.class);
        CommonGetAllResponse response = new CommonGetAllResponse();
        response.fromEntity(all);
        return response;
    }

}
