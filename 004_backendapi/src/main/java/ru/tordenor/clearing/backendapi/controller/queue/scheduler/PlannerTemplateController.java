/*
 * Exposes planner templates over HTTP under /schedule/planner-templates. GET reads every stored
 * template through the state loader and wraps the rows in a list response. POST, PUT and DELETE
 * touch no storage here; they hand an action object and a command name to the inherited
 * processRequest, which has the operator given to the superclass. The only field is set once, in
 * the constructor.
 */
package ru.tordenor.clearing.backendapi.controller.queue.scheduler;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

import ru.zennonia.classes.statics.data.scheduler.PlannerTemplate;
import ru.tordenor.clearing.backendapi.controller.queue.AbstractQueueController;
import ru.tordenor.clearing.backendapi.controller.request.cud.common.CommonDeleteAction;
import ru.tordenor.clearing.backendapi.controller.request.cud.schedule.PlannerTemplateNewAction;
import ru.tordenor.clearing.backendapi.controller.request.cud.schedule.PlannerTemplateUpdateAction;
import ru.tordenor.clearing.backendapi.controller.response.BasicTordenorResponse;
import ru.tordenor.clearing.backendapi.controller.response.cud.CudResponse;
import ru.tordenor.clearing.backendapi.controller.response.entity.CommonGetAllResponse;
import ru.tordenor.clearing.backendapi.service.IOperator;
import ru.tordenor.clearing.backendapi.service.IStateLoader;

@Controller
@RequestMapping("/schedule/planner-templates")
public class PlannerTemplateController extends AbstractQueueController {
    /**
     * Used only by getAll; writes go through the superclass instead.
     */
    private final IStateLoader stateLoader;

    /**
     * Spring injects both services. The operator is passed up to AbstractQueueController, and only
     * the loader is kept here.
     */
    @Autowired
    public PlannerTemplateController(IStateLoader stateLoader, IOperator operator){
        super(operator);
        this.stateLoader = stateLoader;
    }

    @ApiOperation(value = "get all PlannerTemplates.")
    @ApiResponses(@ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class))
    @RequestMapping(method = RequestMethod.GET)
    @ResponseBody
    public CommonGetAllResponse getAll() {
        // The loader gets the key together with the PlannerTemplate class and returns one
        // field-name-to-value map per template; fromEntity copies that collection into the
        // response.
        Collection<Map<String, Object>> res = stateLoader.getAllMetaTransform("Map_PlannerTemplate",
                PlannerTemplate.class);
        CommonGetAllResponse out = new CommonGetAllResponse();
        out.fromEntity(res);
        return out;
    }

    /**
     * Only JSON bodies are accepted; Spring rejects other content types before this method runs.
     */
    @ApiOperation(value = "new planner template.")
    @ApiResponses({@ApiResponse(code = 200, message = "OK", response = CudResponse.class),
            @ApiResponse(code = 400, message = "Ошибка валидации", response = BasicTordenorResponse.class)})
    @RequestMapping(method = RequestMethod.POST, consumes = "application/json", produces = "application/json")
    @ResponseBody
    public CudResponse add(@ApiParam(value = "Параметры команды в JSON формате.", required = true)
                           @RequestBody PlannerTemplateNewAction plannerTemplateNewAction)
            throws ExecutionException, InterruptedException {
        // The command name travels with the action, and each write handler uses its own name.
        return processRequest("planner-template-new", plannerTemplateNewAction);
    }

    @ApiOperation(value = "update planner template.")
    @ApiResponses({@ApiResponse(code = 200, message = "OK", response = CudResponse.class),
            @ApiResponse(code = 400, message = "Ошибка валидации", response = BasicTordenorResponse.class)})
    @RequestMapping(value = "/{id}", method = RequestMethod.PUT, consumes = "application/json")
    @ResponseBody
    public CudResponse update(@ApiParam(value = "Идентификатор изменяемого объекта.", required = true, example = "1234")
                              @PathVariable("id") Long id,
                              @ApiParam(value = "Новые значения полей объекта.", required = true)
                              @RequestBody PlannerTemplateUpdateAction plannerTemplateUpdateAction)
            throws ExecutionException, InterruptedException {
        // The path id overwrites any id in the JSON body, so a PUT to .../1234 whose body holds an
        // id of 99 still targets 1234.
        plannerTemplateUpdateAction.setId(id);
        return processRequest("planner-template-update",
                plannerTemplateUpdateAction);
    }

    @ApiOperation(value = "delete planner template.")
    @ApiResponses(@ApiResponse(code = 200, message = "OK", response = CudResponse.class))
    @RequestMapping(value = "/{id}", method = RequestMethod.DELETE)
    @ResponseBody
    public CudResponse delete(@ApiParam(value = "Идентификатор удаляемого объекта", required = true, example = "1234")
                              @PathVariable("id") Long id) throws ExecutionException, InterruptedException {
        // Deletion takes no body: an action carrying only the path id is built here, so DELETE
        // .../1234 sends an action with id 1234.
        CommonDeleteAction action = new CommonDeleteAction();
        action.setId(id);
        return processRequest("planner-template-delete",
                action);
    }
}
