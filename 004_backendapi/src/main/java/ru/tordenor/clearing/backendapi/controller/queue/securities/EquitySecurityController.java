package ru.tordenor.clearing.backendapi.controller.queue.securities;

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

import ru.zennonia.classes.statics.data.instrument.issue.EquitySecurity;
import ru.tordenor.clearing.backendapi.controller.queue.AbstractQueueController;
import ru.tordenor.clearing.backendapi.controller.request.cud.common.CommonDeleteAction;
import ru.tordenor.clearing.backendapi.controller.request.cud.securities.EquitySecurityNewAction;
import ru.tordenor.clearing.backendapi.controller.request.cud.securities.EquitySecurityUpdateAction;
import ru.tordenor.clearing.backendapi.controller.response.BasicTordenorResponse;
import ru.tordenor.clearing.backendapi.controller.response.cud.CudResponse;
import ru.tordenor.clearing.backendapi.controller.response.entity.CommonGetAllResponse;
import ru.tordenor.clearing.backendapi.service.IOperator;
import ru.tordenor.clearing.backendapi.service.IStateLoader;

/**
 * API for equity securities.
 */
@Controller
@RequestMapping("/securities/equity-securities")
public class EquitySecurityController extends AbstractQueueController {
    /**
     * Used only by getAll. The write endpoints pass their actions to processRequest in the base
     * class and never touch the state loader.
     */
    private final IStateLoader stateLoader;

    /**
     * Controller constructor, takes class-specific service as a parameter.
     *
     * @param operator    global operator API service.
     * @param stateLoader state request service.
     */
    @Autowired
    public EquitySecurityController(IOperator operator, IStateLoader stateLoader) {
        // The base class keeps the operator that processRequest needs.
        super(operator);
        this.stateLoader = stateLoader;
    }

    /**
     * create equity security.
     *
     * @param equitySecurityNewAction command param.
     * @return command validation and queue push result.
     * @throws ExecutionException   if processing the command failed.
     * @throws InterruptedException if interrupted while processing the command.
     */
    @ApiOperation(value = "create equity security.")
    @ApiResponses({
            // Swagger documentation only. The codes actually returned come from processRequest and
            // Spring's error handling, not from these entries.
            @ApiResponse(code = 200, message = "OK", response = CudResponse.class),
            @ApiResponse(code = 400, message = "Ошибка валидации", response = BasicTordenorResponse.class)
    })
    @RequestMapping(method = RequestMethod.POST, consumes = {"application/json"}, produces = {"application/json"})
    @ResponseBody
    public CudResponse add(@ApiParam(value = "Параметры команды в JSON формате.", required = true)
                           @RequestBody EquitySecurityNewAction equitySecurityNewAction
    ) throws ExecutionException, InterruptedException {
        // This literal selects the command the action is processed as. The update and delete names
        // share the "equity-security-" prefix and should be kept in step with it.
        return this.processRequest("equity-security-new", equitySecurityNewAction);
    }

    /**
     * update equity security.
     *
     * @param id                         identifier of changeable object
     * @param equitySecurityUpdateAction command param.
     * @return command validation and queue push result.
     * @throws ExecutionException   if processing the command failed.
     * @throws InterruptedException if interrupted while processing the command.
     */
    @ApiOperation(value = "update equity security.")
    @ApiResponses({
            @ApiResponse(code = 200, message = "OK", response = CudResponse.class),
            @ApiResponse(code = 400, message = "Ошибка валидации", response = BasicTordenorResponse.class)
    })
    @RequestMapping(value = "/{id}", method = RequestMethod.PUT, consumes = {"application/json"})
    @ResponseBody
    public CudResponse update(
            @ApiParam(value = "Идентификатор изменяемого объекта.", required = true, example = "1234")
            @PathVariable(value = "id") Long id,
            @ApiParam(value = "Новые значения полей объекта.", required = true)
            @RequestBody EquitySecurityUpdateAction equitySecurityUpdateAction
    ) throws ExecutionException, InterruptedException {
        // The id from the path replaces whatever id the body carried, so a client cannot aim the
        // update at a different object through the JSON. Setting it after processRequest would
        // send the action without it.
        equitySecurityUpdateAction.setId(id);
        return this.processRequest("equity-security-update", equitySecurityUpdateAction);
    }

    /**
     * delete equity security.
     *
     * @param id identifier of deleted object
     * @return delete action result.
     * @throws ExecutionException   if processing the command failed.
     * @throws InterruptedException if interrupted while processing the command.
     */
    @ApiOperation(value = "delete equity security.")
    @ApiResponses({
            @ApiResponse(code = 200, message = "OK", response = CudResponse.class),
            @ApiResponse(code = 400, message = "Ошибка валидации", response = BasicTordenorResponse.class)
    })
    @RequestMapping(value = "/{id}", method = RequestMethod.DELETE)
    @ResponseBody
    public CudResponse delete(
            @ApiParam(value = "Идентификатор удаляемого объекта", required = true, example = "1234")
            @PathVariable(value = "id") Long id
    ) throws ExecutionException, InterruptedException {
        // No body is read for delete. The action is created here and holds nothing but the path
        // id, and a non-numeric id is rejected by Spring before this point.
        CommonDeleteAction deleteAction = new CommonDeleteAction();
        deleteAction.setId(id);
        return this.processRequest("equity-security-delete", deleteAction);
    }

    /**
     * get all equity securities.
     *
     * @return all equity securities.
     */
    @ApiOperation(value = "get all equity securities.")
    @ApiResponses(
            @ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class)
    )
    @RequestMapping(method = RequestMethod.GET)
    @ResponseBody
    public CommonGetAllResponse getAll() {
        // Each row is returned as Map<String, Object>, not as an EquitySecurity. The map name and
        // the class must name the same entity.
        Collection<Map<String, Object>> all = stateLoader.getAllMetaTransform("Map_EquitySecurity", EquitySecurity.class);
        CommonGetAllResponse response = new CommonGetAllResponse();
        // The loaded collection goes into the response unchanged, with no filtering or sorting.
        response.fromEntity(all);
        return response;
    }
}
