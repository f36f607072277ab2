/*
 * Exposes REST endpoints for accounts under /accounting/accounts. Reads come straight from stored
 * state through the state loader. Create, update and delete are each packaged as an action and
 * sent to a named queue destination through the shared base class, whose returned payload goes
 * back in a CudResponse. Validation failures and unreadable bodies are turned into 400 responses
 * by the queue exception handler.
 */
package ru.tordenor.clearing.backendapi.controller.queue.account;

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

import ru.zennonia.classes.statics.data.account.Account;
import ru.tordenor.clearing.backendapi.controller.queue.AbstractQueueController;
import ru.tordenor.clearing.backendapi.controller.request.cud.account.AccountNewAction;
import ru.tordenor.clearing.backendapi.controller.request.cud.account.AccountUpdateAction;
import ru.tordenor.clearing.backendapi.controller.request.cud.common.CommonDeleteAction;
import ru.tordenor.clearing.backendapi.controller.response.BasicTordenorResponse;
import ru.tordenor.clearing.backendapi.controller.response.cud.CudResponse;
import ru.tordenor.clearing.backendapi.controller.response.entity.CommonGetAllResponse;
import ru.tordenor.clearing.backendapi.service.IOperator;
import ru.tordenor.clearing.backendapi.service.IStateLoader;

@Controller
@RequestMapping("/accounting/accounts")
public class AccountController extends AbstractQueueController{

    /**
     * Serves the read side only; the operator passed to the base class handles writes.
     */
    private final IStateLoader stateLoader;

    @Autowired
    public AccountController(IOperator operator, IStateLoader stateLoader) {
        super(operator);
        this.stateLoader = stateLoader;
    }

    @ApiOperation(value = "get all accounts.")
    @ApiResponses({@ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class)})
    @RequestMapping(method = RequestMethod.GET)
    @ResponseBody
    public CommonGetAllResponse getAll(){

        // Loads every entry of the map named Map_Account, passing Account.class as the entity
        // type, as a collection of field-name-to-value maps; the endpoint takes no paging or
        // filter parameters.
        Collection<Map<String, Object>> all = this.stateLoader.getAllMetaTransform("Map_Account", Account.class);

        CommonGetAllResponse response = new CommonGetAllResponse();
        response.fromEntity(all);
        return response;
    }
    @ApiOperation(value = "create account.")
    @ApiResponses({@ApiResponse(code = 200, message = "OK", response = CudResponse.class),
            @ApiResponse(code = 400, message = "Ошибка валидации", response = BasicTordenorResponse.class)})
    @RequestMapping(method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public CudResponse add(@ApiParam(value = "Параметры команды в JSON формате.", required = true)
                             @RequestBody AccountNewAction accountNewAction) throws ExecutionException, InterruptedException {
        // The JSON body is bound to AccountNewAction and forwarded unchanged to the
        // correspondent-account-new destination. A body Jackson cannot read never reaches this
        // method and is answered with 400 by the exception handler.
        return processRequest("correspondent-account-new", accountNewAction);
    }

    @ApiOperation(value = "update account.")
    @ApiResponses({@ApiResponse(code = 200, message = "OK", response = CudResponse.class),
            @ApiResponse(code = 400, message = "Ошибка валидации", response = BasicTordenorResponse.class)})
    @RequestMapping(value = "/{id}", method = RequestMethod.PUT, consumes = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public CudResponse update(
            @ApiParam(value = "Идентификатор изменяемого объекта.", required = true, example = "1234") @PathVariable("id") Long id,
            @ApiParam(value = "Новые значения полей объекта.", required = true)
            @RequestBody AccountUpdateAction accountUpdateAction) throws ExecutionException, InterruptedException {
        // The id from the path overwrites whatever id the body carried, so the URL decides which
        // account is changed; for example, PUT /accounting/accounts/1234 always targets 1234.
        accountUpdateAction.setId(id);
        return processRequest("correspondent-account-update", accountUpdateAction);
    }

    @ApiOperation(value = "delete account.")
    @ApiResponses({@ApiResponse(code = 200, message = "OK", response = CudResponse.class),
            @ApiResponse(code = 400, message = "Ошибка валидации", response = BasicTordenorResponse.class)})
    @RequestMapping(value = "/{id}", method = RequestMethod.DELETE)
    @ResponseBody
    public CudResponse delete(
            @ApiParam(value = "Идентификатор удаляемого объекта", required = true, example = "1234") @PathVariable("id") Long id
    ) throws ExecutionException, InterruptedException {
        // Delete needs no body: a CommonDeleteAction carrying only the path id is built here. The
        // request goes to the correspondent-account-block destination, so what the receiving side
        // does with it is decided there.
        CommonDeleteAction deleteAction = new CommonDeleteAction();
        deleteAction.setId(id);
        return processRequest("correspondent-account-block", deleteAction);
    }


}
