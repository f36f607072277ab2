/*
 * Serves REST endpoints for account-symbol records under /accounting/depo-accounts-symbols,
 * offering listing, creation and deletion. Listing reads stored state directly through the state
 * loader. Creation and deletion are wrapped as actions and handed through the shared base class to
 * queue destinations, with the operator's result returned as the CudResponse payload. Errors
 * raised along the way are shaped by the queue exception handler, since this controller sits in a
 * subpackage of its scope.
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

import ru.zennonia.classes.statics.data.account.AccountSymbols;
import ru.tordenor.clearing.backendapi.controller.queue.AbstractQueueController;
import ru.tordenor.clearing.backendapi.controller.request.cud.account.AccountSymbolsNewAction;
import ru.tordenor.clearing.backendapi.controller.request.cud.common.CommonDeleteAction;
import ru.tordenor.clearing.backendapi.controller.response.BasicTordenorResponse;
import ru.tordenor.clearing.backendapi.controller.response.cud.CudResponse;
import ru.tordenor.clearing.backendapi.controller.response.entity.CommonGetAllResponse;
import ru.tordenor.clearing.backendapi.service.IOperator;
import ru.tordenor.clearing.backendapi.service.IStateLoader;

@Controller
@RequestMapping("/accounting/depo-accounts-symbols")
public class AccountSymbolsController extends AbstractQueueController{

    /**
     * Used only by the listing endpoint; writes go through the operator held by the base class.
     */
    private final IStateLoader stateLoader;

    @Autowired
    public AccountSymbolsController(IOperator operator, IStateLoader stateLoader) {
        super(operator);
        this.stateLoader = stateLoader;
    }

    @ApiOperation(value = "get all accounts-symbols.")
    @ApiResponses({@ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class)})
    @RequestMapping(method = RequestMethod.GET)
    @ResponseBody
    public CommonGetAllResponse getAll(){

        // Returns every entry of Map_AccountSymbols as maps of field names to values, with
        // AccountSymbols.class passed as the entity type and no paging or filter applied.
        Collection<Map<String, Object>> all = this.stateLoader.getAllMetaTransform("Map_AccountSymbols", AccountSymbols.class);

        CommonGetAllResponse response = new CommonGetAllResponse();
        response.fromEntity(all);
        return response;
    }

    @ApiOperation(value = "create AccountSymbols.")
    @ApiResponses({@ApiResponse(code = 200, message = "OK", response = CudResponse.class),
            @ApiResponse(code = 400, message = "Ошибка валидации", response = BasicTordenorResponse.class)})
    @RequestMapping(method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public CudResponse add(@ApiParam(value = "Параметры команды в JSON формате.", required = true)
                             @RequestBody AccountSymbolsNewAction accountNewAction) throws ExecutionException, InterruptedException {
        // Forwards the bound AccountSymbolsNewAction unchanged to depo-accounts-symbols-new and
        // returns once the operator call completes, wrapping its result with code 0.
        return processRequest("depo-accounts-symbols-new", accountNewAction);
    }

    @ApiOperation(value = "delete AccountSymbols.")
    @ApiResponses({@ApiResponse(code = 200, message = "OK", response = CudResponse.class),
            @ApiResponse(code = 400, message = "Ошибка валидации", response = BasicTordenorResponse.class)})
    @RequestMapping(value = "/{id}", method = RequestMethod.DELETE)
    @ResponseBody
    public CudResponse delete(
            @ApiParam(value = "Идентификатор удаляемого объекта", required = true, example = "1234") @PathVariable("id") Long id
    ) throws ExecutionException, InterruptedException {
        // As with accounts, the delete is a bodiless request whose path id becomes the only field
        // set on a CommonDeleteAction, sent to depo-accounts-symbols-delete. A non-numeric id
        // fails path conversion before this method runs.
        CommonDeleteAction deleteAction = new CommonDeleteAction();
        deleteAction.setId(id);
        return processRequest("depo-accounts-symbols-delete", deleteAction);
    }


}
