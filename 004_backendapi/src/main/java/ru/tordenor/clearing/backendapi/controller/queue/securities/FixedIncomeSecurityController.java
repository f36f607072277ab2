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

import ru.zennonia.classes.statics.data.instrument.issue.FixedIncomeSecurity;
import ru.tordenor.clearing.backendapi.controller.queue.AbstractQueueController;
import ru.tordenor.clearing.backendapi.controller.request.cud.common.CommonDeleteAction;
import ru.tordenor.clearing.backendapi.controller.request.cud.securities.FixedIncomeSecurityNewAction;
import ru.tordenor.clearing.backendapi.controller.request.cud.securities.FixedIncomeSecurityUpdateAction;
import ru.tordenor.clearing.backendapi.controller.response.BasicTordenorResponse;
import ru.tordenor.clearing.backendapi.controller.response.cud.CudResponse;
import ru.tordenor.clearing.backendapi.controller.response.entity.CommonGetAllResponse;
import ru.tordenor.clearing.backendapi.service.IOperator;
import ru.tordenor.clearing.backendapi.service.IStateLoader;

/**
 * API for fixed income securities.
 */
@Controller
@RequestMapping("/securities/fixed-income-securities")
public class FixedIncomeSecurityController extends AbstractQueueController {
    /**
     * Used only by getAll. Create, update and delete hand their actions to processRequest in the
     * base class instead.
     */
    private final IStateLoader stateLoader;

    /**
     * Controller constructor, takes class-specific service as a parameter.
     *
     * @param operator    global operator API service.
     * @param stateLoader state request service.
     */
    @Autowired
    public FixedIncomeSecurityController(IOperator operator, IStateLoader stateLoader) {
        // The base class stores the operator that processRequest relies on.
        super(operator);
        this.stateLoader = stateLoader;
    }

    /**
     * create fixed income security.
     *
     * @param fixedIncomeSecurityNewAction command param.
     * @return command validation and queue push result.
     * @throws ExecutionException   if processing the command failed.
     * @throws InterruptedException if interrupted while processing the command.
     */
    @ApiOperation(value = "create fixed income security.")
    @ApiResponses({
            // These entries only feed the Swagger description. The real status is decided by
            // processRequest and Spring's error handling, not by this list.
            @ApiResponse(code = 200, message = "OK", response = CudResponse.class),
            @ApiResponse(code = 400, message = "Ошибка валидации", response = BasicTordenorResponse.class)
    })
    @RequestMapping(method = RequestMethod.POST, consumes = {"application/json"}, produces = {"application/json"})
    @ResponseBody
    public CudResponse add(@ApiParam(value = "Параметры команды в JSON формате.", required = true)
                           @RequestBody FixedIncomeSecurityNewAction fixedIncomeSecurityNewAction
    ) throws ExecutionException, InterruptedException {
        // The command name literal decides how the action is processed. The update and delete
        // endpoints use sibling names with the same "fixed-income-security-" prefix, so rename
        // them together.
        return this.processRequest("fixed-income-security-new", fixedIncomeSecurityNewAction);
    }

    /**
     * update fixed income security.
     *
     * @param id                            identifier of changeable object
     * @param fixedIncomeSecurityUpdateAction command param.
     * @return command validation and queue push result.
     * @throws ExecutionException   if processing the command failed.
     * @throws InterruptedException if interrupted while processing the command.
     */
    @ApiOperation(value = "update fixed income security.")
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
            @RequestBody FixedIncomeSecurityUpdateAction fixedIncomeSecurityUpdateAction
    ) throws ExecutionException, InterruptedException {
        // The path id overrides any id in the request body, so the URL alone decides which object
        // changes. It must be set before processRequest, which gets the action as it stands at the
        // call.
        fixedIncomeSecurityUpdateAction.setId(id);
        return this.processRequest("fixed-income-security-update", fixedIncomeSecurityUpdateAction);
    }

    /**
     * delete fixed income security.
     *
     * @param id identifier of deleted object
     * @return delete action result.
     * @throws ExecutionException   if processing the command failed.
     * @throws InterruptedException if interrupted while processing the command.
     */
    @ApiOperation(value = "delete fixed income security.")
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
        // Delete reads no body. A new action carrying only the path id is built here, and a
        // non-numeric id fails Long conversion before this method is reached.
        CommonDeleteAction deleteAction = new CommonDeleteAction();
        deleteAction.setId(id);
        return this.processRequest("fixed-income-security-delete", deleteAction);
    }

    /**
     * get all fixed income securities.
     *
     * @return all fixed income securities.
     */
    @ApiOperation(value = "get all equity securities.")
    @ApiResponses(
            @ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class)
    )
    @RequestMapping(method = RequestMethod.GET)
    @ResponseBody
    public CommonGetAllResponse getAll() {
        // Rows are returned as Map<String, Object> rather than FixedIncomeSecurity instances. The
        // map name and the class passed with it must name the same entity.
        Collection<Map<String, Object>> all = stateLoader.getAllMetaTransform("Map_FixedIncomeSecurity", FixedIncomeSecurity.class);
        CommonGetAllResponse response = new CommonGetAllResponse();
        // The loaded collection is copied into the response as is, with no filtering, sorting or
        // paging.
        response.fromEntity(all);
        return response;
    }
}
