/*
 * Exposes REST endpoints under /schedule/planners for reading and changing planners. Reads load
 * every Planner through IStateLoader from the map named Map_Planner and wrap them in a
 * CommonGetAllResponse. Writes are never applied here. Add forwards the bound body, update first
 * stamps the path id onto its body, and delete builds a bare CommonDeleteAction. Each is handed to
 * processRequest from AbstractQueueController with its own command name, and that call produces
 * the CudResponse.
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

import ru.zennonia.classes.statics.data.scheduler.Planner;
import ru.tordenor.clearing.backendapi.controller.queue.AbstractQueueController;
import ru.tordenor.clearing.backendapi.controller.request.cud.common.CommonDeleteAction;
import ru.tordenor.clearing.backendapi.controller.request.cud.schedule.PlannerNewAction;
import ru.tordenor.clearing.backendapi.controller.request.cud.schedule.PlannerUpdateAction;
import ru.tordenor.clearing.backendapi.controller.response.BasicTordenorResponse;
import ru.tordenor.clearing.backendapi.controller.response.cud.CudResponse;
import ru.tordenor.clearing.backendapi.controller.response.entity.CommonGetAllResponse;
import ru.tordenor.clearing.backendapi.service.IOperator;
import ru.tordenor.clearing.backendapi.service.IStateLoader;

@Controller
@RequestMapping("/schedule/planners")
public class PlannerController extends AbstractQueueController {

    /**
     * Used only by getAll. Writes go through the operator handed to the base class.
     */
    private final IStateLoader stateLoader;

    /**
     * The parameter order differs from the sibling controllers, but Spring injects by type, so the
     * order has no effect.
     */
    @Autowired
    public PlannerController(IOperator operator, IStateLoader stateLoader) {
        super(operator);
        this.stateLoader = stateLoader;
    }

    @ApiOperation(value = "get all Planners.")
    @ApiResponses({@ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class)})
    @RequestMapping(method = RequestMethod.GET)
    public @ResponseBody
    CommonGetAllResponse getAll() {
        // The map name and entry class travel together and must name the same stored type.
        var all = stateLoader.getAllMetaTransform("Map_Planner", Planner.class);
        // The response stays empty until fromEntity copies the loaded collection into it.
        CommonGetAllResponse response = new CommonGetAllResponse();
        response.fromEntity(all);
        return response;
    }

    /**
     * Forwards the JSON body unchanged as a planner-new command. No field is checked or filled in
     * this method.
     */
    @ApiOperation(value = "new planner.")
    @ApiResponses({@ApiResponse(code = 200, message = "OK", response = CudResponse.class),
            @ApiResponse(code = 400, message = "Ошибка валидации", response = BasicTordenorResponse.class)})
    @RequestMapping(method = RequestMethod.POST, consumes = "application/json", produces = "application/json")
    public @ResponseBody
    CudResponse add(@ApiParam(value = "Параметры команды в JSON формате.", required = true)
                    @RequestBody PlannerNewAction plannerNewAction) throws ExecutionException, InterruptedException {
        return processRequest("planner-new", plannerNewAction);
    }

    /**
     * Same flow as add, except that the object to change is named by the id in the URL path.
     */
    @ApiOperation(value = "update planner.")
    @ApiResponses({@ApiResponse(code = 200, message = "OK", response = CudResponse.class),
            @ApiResponse(code = 400, message = "Ошибка валидации", response = BasicTordenorResponse.class)})
    @RequestMapping(value = "/{id}", method = RequestMethod.PUT, consumes = "application/json")
    public @ResponseBody
    CudResponse update(
            @ApiParam(value = "Идентификатор изменяемого объекта.", required = true, example = "1234")
            @PathVariable("id") Long id,
            @ApiParam(value = "Новые значения полей объекта.", required = true)
            @RequestBody PlannerUpdateAction plannerUpdateAction) throws ExecutionException, InterruptedException {
        // Setting the id after binding makes the path win over the body. A PUT to /7 whose body
        // was bound with id 3 is sent with id 7.
        plannerUpdateAction.setId(id);
        return processRequest("planner-update", plannerUpdateAction);
    }

    /**
     * No body is read. The path id alone identifies the planner to remove.
     */
    @ApiOperation(value = "delete planner.")
    @ApiResponses({@ApiResponse(code = 200, message = "OK", response = CudResponse.class)})
    @RequestMapping(value = "/{id}", method = RequestMethod.DELETE)
    public @ResponseBody
    CudResponse delete(
            @ApiParam(value = "Идентификатор удаляемого объекта", required = true, example = "1234") @PathVariable("id") Long id)
            throws ExecutionException, InterruptedException {
        // The same CommonDeleteAction class serves other deletes, such as
        // clearing-calendar-delete. Only the command name planner-delete sets this request apart
        // from those.
        CommonDeleteAction deleteAction = new CommonDeleteAction();
        deleteAction.setId(id);
        return processRequest("planner-delete", deleteAction);
    }
}
