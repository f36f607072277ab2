/*
 * Exposes REST endpoints under /securities/money-securities for money market securities. POST, PUT
 * and DELETE each wrap the request body or path id in an action object and hand it, with a fixed
 * command name, to the inherited processRequest, returning its CudResponse. GET reads current
 * state straight from the IStateLoader under the Map_MoneyMarketSecurity map name and wraps the
 * resulting list of field maps in a CommonGetAllResponse. Writes go through the operator passed to
 * the superclass, and the read never uses it, so reads and writes take separate paths.
 */
package ru.tordenor.clearing.backendapi.controller.queue.securities;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

import ru.zennonia.classes.statics.data.security.MoneyMarketSecurity;
import ru.tordenor.clearing.backendapi.controller.queue.AbstractQueueController;
import ru.tordenor.clearing.backendapi.controller.request.cud.common.CommonDeleteAction;
import ru.tordenor.clearing.backendapi.controller.request.cud.securities.MoneyMarketSecurityNewAction;
import ru.tordenor.clearing.backendapi.controller.request.cud.securities.MoneyMarketSecurityUpdateAction;
import ru.tordenor.clearing.backendapi.controller.response.BasicTordenorResponse;
import ru.tordenor.clearing.backendapi.controller.response.cud.CudResponse;
import ru.tordenor.clearing.backendapi.controller.response.entity.CommonGetAllResponse;
import ru.tordenor.clearing.backendapi.service.IOperator;
import ru.tordenor.clearing.backendapi.service.IStateLoader;

@Controller
@RequestMapping("/securities/money-securities")
public class MoneyMarketSecurityController extends AbstractQueueController {

    /**
     * Used only by getAll; the write endpoints go through processRequest instead.
     */
    private final IStateLoader stateLoader;

    @Autowired
    public MoneyMarketSecurityController(IOperator operator, IStateLoader stateLoader) {
        // Hands the operator to AbstractQueueController, the class that supplies processRequest
        // for the three write endpoints.
        super(operator);
        this.stateLoader = stateLoader;
    }

    @ApiOperation(value = "create money security.")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = CudResponse.class),
            @ApiResponse(code = 400, message = "Ошибка валидации", response = BasicTordenorResponse.class)
    })
    @RequestMapping(method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody CudResponse add(@ApiParam(value = "Параметры команды в JSON формате.", required = true) @RequestBody MoneyMarketSecurityNewAction moneySecurityNewAction) throws ExecutionException, InterruptedException {
        // The string is the command name given to processRequest; add, update and delete differ
        // only in this name and in the action type they send.
        return processRequest("money-market-security-new", moneySecurityNewAction);
    }

    @ApiOperation(value = "update money security.")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = CudResponse.class),
            @ApiResponse(code = 400, message = "Ошибка валидации", response = BasicTordenorResponse.class)
    })
    @RequestMapping(value = "/{id}", method = RequestMethod.PUT, consumes = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody CudResponse update(@ApiParam(value = "Идентификатор изменяемого объекта.", required = true, example = "1234") @PathVariable("id") Long id,
                                            @ApiParam(value = "Новые значения полей объекта.", required = true) @RequestBody MoneyMarketSecurityUpdateAction moneySecurityUpdateAction) throws ExecutionException, InterruptedException {
        // The path id overwrites any id in the JSON body, so PUT /securities/money-securities/1234
        // sends an update for object 1234 whatever id the body carries.
        moneySecurityUpdateAction.setId(id);
        return processRequest("money-market-security-update", moneySecurityUpdateAction);
    }

    @ApiOperation(value = "delete money security.")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = CudResponse.class),
            @ApiResponse(code = 400, message = "Ошибка валидации", response = BasicTordenorResponse.class)
    })
    @RequestMapping(value = "/{id}", method = RequestMethod.DELETE)
    public @ResponseBody CudResponse delete(@ApiParam(value = "Идентификатор удаляемого объекта", required = true, example = "1234") @PathVariable("id") Long id) throws ExecutionException, InterruptedException {
        // DELETE takes no body, so a CommonDeleteAction is built here carrying only the path id;
        // for example, DELETE /securities/money-securities/1234 sends an action with id 1234.
        CommonDeleteAction deleteAction = new CommonDeleteAction();
        deleteAction.setId(id);
        return processRequest("money-market-security-delete", deleteAction);
    }

    @ApiOperation(value = "get all money market securities.")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class)
    })
    @RequestMapping(method = RequestMethod.GET)
    public @ResponseBody
    CommonGetAllResponse getAll() {
        // Each entry comes back as a map of field names to values rather than as a
        // MoneyMarketSecurity object, which is the shape CommonGetAllResponse.fromEntity takes.
        Collection<Map<String, Object>> all = stateLoader.getAllMetaTransform("Map_MoneyMarketSecurity", MoneyMarketSecurity.class);
        CommonGetAllResponse response = new CommonGetAllResponse();
        response.fromEntity(all);
        return response;
    }
}
