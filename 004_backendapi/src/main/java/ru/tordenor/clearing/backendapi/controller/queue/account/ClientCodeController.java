/*
 * Serves client codes at /client-codes. POST, PUT and DELETE each receive or build an action and
 * pass it, with a command name, to the inherited processRequest, returning its CudResponse. GET
 * lists every entry of the Map_ClientCode store through the state loader. There is no GET by id
 * and no response factory, and the checked exceptions from processRequest are declared rather than
 * handled.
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
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

import ru.zennonia.classes.statics.data.account.ClientCode;
import ru.tordenor.clearing.backendapi.controller.queue.AbstractQueueController;
import ru.tordenor.clearing.backendapi.controller.request.cud.account.ClientCodeNewAction;
import ru.tordenor.clearing.backendapi.controller.request.cud.account.ClientCodeUpdateAction;
import ru.tordenor.clearing.backendapi.controller.request.cud.common.CommonDeleteAction;
import ru.tordenor.clearing.backendapi.controller.response.BasicTordenorResponse;
import ru.tordenor.clearing.backendapi.controller.response.cud.CudResponse;
import ru.tordenor.clearing.backendapi.controller.response.entity.CommonGetAllResponse;
import ru.tordenor.clearing.backendapi.service.IOperator;
import ru.tordenor.clearing.backendapi.service.IStateLoader;

@Controller
@RequestMapping("/client-codes")
public class ClientCodeController extends AbstractQueueController {

    /**
     * Used only by getAll; the write endpoints go through the superclass instead.
     */
    private final IStateLoader stateLoader;

    @Autowired
    public ClientCodeController(IOperator operator,
                                IStateLoader stateLoader) {
        // Passes the operator to AbstractQueueController; this class keeps no reference to it.
        super(operator);
        this.stateLoader = stateLoader;
    }

    @ApiOperation("create client code.")
    @ApiResponses({
            @ApiResponse(code = 200, message = "OK", response = CudResponse.class),
            @ApiResponse(code = 400, message = "Ошибка валидации", response = BasicTordenorResponse.class)
    })
    @RequestMapping(method = RequestMethod.POST, consumes = "application/json", produces = "application/json")
    @ResponseBody
    public CudResponse add(@ApiParam(value = "Параметры команды в JSON формате.", required = true)
                           @RequestBody ClientCodeNewAction clientCodeNewAction) throws ExecutionException, InterruptedException {
        // The body goes out as-is under the command name client-code-new; no field is checked or
        // changed in this method.
        return processRequest("client-code-new", clientCodeNewAction);
    }

    @ApiOperation("update client-code.")
    @ApiResponses({
            @ApiResponse(code = 200, message = "OK", response = CudResponse.class),
            @ApiResponse(code = 400, message = "Ошибка валидации", response = BasicTordenorResponse.class)
    })
    @RequestMapping(value = "/{id}", method = RequestMethod.PUT, consumes = "application/json")
    @ResponseBody
    public CudResponse update(@ApiParam(value = "Идентификатор изменяемого объекта.", required = true, example = "1234")
                                    @PathVariable("id") Long id,
                              @ApiParam(value = "Новые значения полей объекта.", required = true)
                                    @RequestBody ClientCodeUpdateAction clientCodeUpdateAction) throws ExecutionException, InterruptedException {
        // The path id replaces any id in the body, so PUT /client-codes/1234 acts on 1234 whatever
        // the JSON says; this must happen before processRequest sends the action.
        clientCodeUpdateAction.setId(id);
        return processRequest("client-code-update", clientCodeUpdateAction);
    }

    @ApiOperation("delete client code.")
    @ApiResponses({
            @ApiResponse(code = 200, message = "OK", response = CudResponse.class),
            @ApiResponse(code = 400, message = "Ошибка валидации", response = BasicTordenorResponse.class)
    })
    @RequestMapping(value = "/{id}", method = RequestMethod.DELETE)
    @ResponseBody
    public CudResponse delete(@ApiParam(value = "Идентификатор удаляемого объекта", required = true, example = "1234") @PathVariable("id")Long id) throws ExecutionException, InterruptedException {
        // A delete request has no body, so a new CommonDeleteAction holding just the path id is
        // what gets sent.
        CommonDeleteAction deleteAction = new CommonDeleteAction();
        deleteAction.setId(id);
        // The command name here is client-code-delete, whereas the bank account controller sends
        // bank-account-block for the same HTTP method.
        return processRequest("client-code-delete", deleteAction);
    }

    @ApiOperation("get all client codes.")
    @ApiResponses(
            @ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class)
    )
    @RequestMapping(method = RequestMethod.GET)
    @ResponseBody
    public CommonGetAllResponse getAll(){
        // Returns every client code as field maps read from Map_ClientCode; this controller offers
        // no lookup by id.
        Collection<Map<String, Object>> all = this.stateLoader.getAllMetaTransform("Map_ClientCode", ClientCode.class);
        CommonGetAllResponse response = new CommonGetAllResponse();
        response.fromEntity(all);
        return response;
    }
}
