/*
 * Exposes REST endpoints under /schedule/clearing-calendars for reading and changing clearing
 * calendars. Reads go straight to IStateLoader, which loads every stored calendar from the map
 * named Map_ClearingCalendar so it can be wrapped in a CommonGetAllResponse. Create, update and
 * delete are not applied here. Each one builds or completes an action object and passes it, with a
 * command name, to processRequest from AbstractQueueController, which produces the CudResponse.
 * The three write endpoints differ only in command name and payload, and their checked
 * ExecutionException and InterruptedException pass straight through to the caller.
 */
package ru.tordenor.clearing.backendapi.controller.queue.scheduler;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.concurrent.ExecutionException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

import ru.zennonia.classes.statics.data.scheduler.ClearingCalendar;
import ru.tordenor.clearing.backendapi.controller.queue.AbstractQueueController;
import ru.tordenor.clearing.backendapi.controller.request.cud.common.CommonDeleteAction;
import ru.tordenor.clearing.backendapi.controller.request.cud.schedule.ClearingCalendarNewAction;
import ru.tordenor.clearing.backendapi.controller.request.cud.schedule.ClearingCalendarUpdateAction;
import ru.tordenor.clearing.backendapi.controller.response.BasicTordenorResponse;
import ru.tordenor.clearing.backendapi.controller.response.cud.CudResponse;
import ru.tordenor.clearing.backendapi.controller.response.entity.CommonGetAllResponse;
import ru.tordenor.clearing.backendapi.service.IOperator;
import ru.tordenor.clearing.backendapi.service.IStateLoader;

@Controller
@RequestMapping("/schedule/clearing-calendars")
public class ClearingCalendarController extends AbstractQueueController {
    /**
     * Used only by getAll for reading. Writes go through the operator handed to the base class
     * instead.
     */
    private final IStateLoader stateLoader;

    /**
     * Spring injects both services. The operator is passed up to AbstractQueueController and is
     * not kept in this class.
     */
    @Autowired
    public ClearingCalendarController(IStateLoader stateLoader, IOperator operator) {
        super(operator);
        this.stateLoader = stateLoader;
    }

    @ApiOperation(value = "get all clearing calendars.")
    @ApiResponses({@ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class)})
    @RequestMapping(method = RequestMethod.GET)
    public @ResponseBody
    CommonGetAllResponse getAll() {
        // The map name and the entry class are passed together, so both must refer to the same
        // stored entity type for the conversion to fit.
        var all = stateLoader.getAllMetaTransform("Map_ClearingCalendar", ClearingCalendar.class);
        CommonGetAllResponse response = new CommonGetAllResponse();
        // A freshly built response holds nothing until fromEntity copies the loaded collection
        // into it.
        response.fromEntity(all);
        return response;
    }

    /**
     * Forwards the JSON body unchanged as a clearing-calendar-new command. This method checks and
     * fills no field, so the action reaches processRequest exactly as it was bound.
     */
    @ApiOperation(value = "new planner clearing calendar.")
    @ApiResponses({@ApiResponse(code = 200, message = "OK", response = CudResponse.class),
            @ApiResponse(code = 400, message = "Ошибка валидации", response = BasicTordenorResponse.class)})
    @RequestMapping(method = RequestMethod.POST, consumes = "application/json", produces = "application/json")
    public @ResponseBody
    CudResponse add(@ApiParam(value = "Параметры команды в JSON формате.", required = true)
                    @RequestBody ClearingCalendarNewAction clearingCalendarNewAction) throws ExecutionException, InterruptedException {
        return processRequest("clearing-calendar-new", clearingCalendarNewAction);
    }

    /**
     * Same flow as add, except that the target object is named by the id in the URL path.
     */
    @ApiOperation(value = "update clearing calendar.")
    @ApiResponses({@ApiResponse(code = 200, message = "OK", response = CudResponse.class),
            @ApiResponse(code = 400, message = "Ошибка валидации", response = BasicTordenorResponse.class)})
    @RequestMapping(value = "/{id}", method = RequestMethod.PUT, consumes = "application/json")
    public @ResponseBody
    CudResponse update(
            @ApiParam(value = "Идентификатор изменяемого объекта.", required = true, example = "1234")
            @PathVariable("id") Long id,
            @ApiParam(value = "Новые значения полей объекта.", required = true)
            @RequestBody ClearingCalendarUpdateAction clearingCalendarUpdateAction) throws ExecutionException, InterruptedException {
        // Setting the id after JSON binding makes the path value win. A PUT to /5 whose body was
        // bound with id 99 is sent with id 5.
        clearingCalendarUpdateAction.setId(id);
        return processRequest("clearing-calendar-update", clearingCalendarUpdateAction);
    }

    /**
     * Delete takes no body. Only the path id is needed to identify the object.
     */
    @ApiOperation(value = "delete clearing calendar.")
    @ApiResponses({@ApiResponse(code = 200, message = "OK", response = CudResponse.class)})
    @RequestMapping(value = "/{id}", method = RequestMethod.DELETE)
    public @ResponseBody
    CudResponse delete(
            @ApiParam(value = "Идентификатор удаляемого объекта", required = true, example = "1234") @PathVariable("id") Long id)
            throws ExecutionException, InterruptedException {
        // CommonDeleteAction is shared with other controllers, so the command name
        // clearing-calendar-delete is what tells this delete apart from, for example,
        // planner-delete.
        CommonDeleteAction deleteAction = new CommonDeleteAction();
        deleteAction.setId(id);
        return processRequest("clearing-calendar-delete", deleteAction);
    }
}
