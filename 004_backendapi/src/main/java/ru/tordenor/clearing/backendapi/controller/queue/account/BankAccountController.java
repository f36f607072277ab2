/*
 * Exposes bank accounts under /accounting/bank-accounts. POST, PUT and DELETE each build or
 * receive an action object and pass it, with a command name, to the inherited processRequest, and
 * the CudResponse it returns is what the endpoint sends back. GET by id and GET all read through
 * the state loader from the store named Map_BankAccount. The only fields are the two injected
 * collaborators, set once in the constructor, so requests share no other state in this class. The
 * write methods catch nothing, so ExecutionException and InterruptedException from processRequest
 * propagate to the caller.
 */
package ru.tordenor.clearing.backendapi.controller.queue.account;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutionException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

import ru.zennonia.classes.statics.data.account.BankAccount;
import ru.tordenor.clearing.backendapi.controller.queue.AbstractQueueController;
import ru.tordenor.clearing.backendapi.controller.request.cud.account.BankAccountNewAction;
import ru.tordenor.clearing.backendapi.controller.request.cud.account.BankAccountUpdateAction;
import ru.tordenor.clearing.backendapi.controller.request.cud.common.CommonDeleteAction;
import ru.tordenor.clearing.backendapi.controller.response.BasicTordenorResponse;
import ru.tordenor.clearing.backendapi.controller.response.cud.CudResponse;
import ru.tordenor.clearing.backendapi.controller.response.entity.CommonGetAllResponse;
import ru.tordenor.clearing.backendapi.controller.response.entity.CommonGetByIdResponse;
import ru.tordenor.clearing.backendapi.meta.GetResponseFactory;
import ru.tordenor.clearing.backendapi.service.IOperator;
import ru.tordenor.clearing.backendapi.service.IStateLoader;

@Controller
@RequestMapping("/accounting/bank-accounts")
public class BankAccountController extends AbstractQueueController {

    /**
     * Source of stored bank accounts for both read endpoints, queried with the store name
     * Map_BankAccount and the BankAccount class.
     */
    private final IStateLoader stateLoader;
    /**
     * Turns a loaded BankAccount into a field map, but only in getById; getAll gets maps straight
     * from the state loader and does not need it.
     */
    private final GetResponseFactory responseMetaFactory;

    @Autowired
    public BankAccountController(GetResponseFactory responseMetaFactory, IOperator operator, IStateLoader stateLoader) {
        // The operator is handed to AbstractQueueController rather than kept here; this class
        // holds no reference to it.
        super(operator);
        this.stateLoader = stateLoader;
        this.responseMetaFactory = responseMetaFactory;
    }

    @ApiOperation("create bank account.")
    @ApiResponses({
            @ApiResponse(code = 200, message = "OK", response = CudResponse.class),
            @ApiResponse(code = 400, message = "Ошибка валидации", response = BasicTordenorResponse.class)
    })
    @RequestMapping(method = RequestMethod.POST, consumes = "application/json", produces = "application/json")
    @ResponseBody
    public CudResponse add(@ApiParam(value = "Параметры команды в JSON формате.", required = true)
                           @RequestBody BankAccountNewAction bankAccountNewAction) throws ExecutionException, InterruptedException {
        // The body is sent unchanged under the command name bank-account-new; validation failures
        // are documented as 400 with a BasicTordenorResponse.
        return processRequest("bank-account-new", bankAccountNewAction);
    }

    @ApiOperation("update bank account.")
    @ApiResponses({
            @ApiResponse(code = 200, message = "OK", response = CudResponse.class),
            @ApiResponse(code = 400, message = "Ошибка валидации", response = BasicTordenorResponse.class)
    })
    @RequestMapping(value = "/{id}", method = RequestMethod.PUT, consumes = "application/json")
    @ResponseBody
    public CudResponse update(@ApiParam(value = "Идентификатор изменяемого объекта.", required = true, example = "1234")
                              @PathVariable("id") Long id,
                              @ApiParam(value = "Новые значения полей объекта.", required = true)
                              @RequestBody BankAccountUpdateAction bankAccountUpdateAction) throws ExecutionException, InterruptedException {
        // The id from the path overwrites any id in the body, so PUT
        // /accounting/bank-accounts/1234 targets 1234 whatever the JSON says; it has to be set
        // before processRequest, which receives this same object.
        bankAccountUpdateAction.setId(id);
        return processRequest("bank-account-update", bankAccountUpdateAction);
    }

    @ApiOperation("delete bank account.")
    @ApiResponses({
            @ApiResponse(code = 200, message = "OK", response = CudResponse.class),
            @ApiResponse(code = 400, message = "Ошибка валидации", response = BasicTordenorResponse.class)
    })
    @RequestMapping(value = "/{id}", method = RequestMethod.DELETE)
    @ResponseBody
    public CudResponse delete(@ApiParam(value = "Идентификатор удаляемого объекта", required = true, example = "1234") @PathVariable("id")Long id) throws ExecutionException, InterruptedException {
        // DELETE carries no body, so a fresh action is built holding only the path id.
        CommonDeleteAction deleteAction = new CommonDeleteAction();
        deleteAction.setId(id);
        // The command name sent for this DELETE is bank-account-block.
        return processRequest("bank-account-block", deleteAction);
    }

    @ApiOperation("get bank account.")
    @ApiResponses({
            @ApiResponse(code = 200, message = "OK", response = CommonGetByIdResponse.class),
            @ApiResponse(code = 400, message = "Ошибка валидации", response = BasicTordenorResponse.class)
    })
    @RequestMapping(value = "/{id}", method = RequestMethod.GET)
    @ResponseBody
    public CommonGetByIdResponse getById(@ApiParam(value = "Идентификатор объекта", required = true, example = "1234")
                            @PathVariable("id") Long id) {
        // Looks up a single account by id in Map_BankAccount; an absent account comes back as an
        // empty Optional, handled just below.
        Optional<BankAccount> bankAccount = this.stateLoader.getById(id, "Map_BankAccount", BankAccount.class);
        CommonGetByIdResponse response = new CommonGetByIdResponse();
        // When found, the factory flattens the entity to a field map, which is copied into the
        // response. When not found, fromEntity is never called and the body only gets code 404.
        bankAccount.ifPresentOrElse(
                r -> {
                    Map<String, Object> extractedByMeta = responseMetaFactory.responseFromObject(r);
                    response.fromEntity(extractedByMeta);
                },
                () -> response.setCode(404L)
        );
        return response;
    }

    @ApiOperation("get all bank accounts.")
    @ApiResponses(
            @ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class)
    )
    @RequestMapping( method = RequestMethod.GET)
    @ResponseBody
    public CommonGetAllResponse getAll(){
        // Fetches every stored bank account already as field maps, so the response factory is not
        // involved here.
        Collection<Map<String, Object>> all = this.stateLoader.getAllMetaTransform("Map_BankAccount", BankAccount.class);
        CommonGetAllResponse response = new CommonGetAllResponse();
        response.fromEntity(all);
        return response;
    }


}
