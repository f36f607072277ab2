/*
 * Exposes registers over HTTP under /registries through one filtered read and five write actions.
 * The read builds a predicate from the shared builder and passes it with Map_Registry to the state
 * loader, which returns entries as field maps wrapped in a CommonGetAllResponse. Each write
 * endpoint binds a JSON body to an action object. Where the URL carries an identifier, the
 * endpoint first copies it into that object. It then passes the object with a fixed command name
 * to the inherited processRequest and returns the resulting CudResponse.
 */
package ru.tordenor.clearing.backendapi.controller.queue.register;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.time.LocalDate;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

import ru.zennonia.classes.statics.data.execution.ExecutionDeposit;
import ru.zennonia.classes.statics.data.registry.Registry;
import ru.tordenor.clearing.backendapi.controller.queue.AbstractQueueController;
import ru.tordenor.clearing.backendapi.controller.request.cud.registry.ChangeRefundDateActionNew;
import ru.tordenor.clearing.backendapi.controller.request.cud.registry.ChangeStatusExtractActionNew;
import ru.tordenor.clearing.backendapi.controller.request.cud.registry.IdentificationFundsActionNew;
import ru.tordenor.clearing.backendapi.controller.request.cud.registry.RSplitDepositActionNew;
import ru.tordenor.clearing.backendapi.controller.request.cud.registry.ReturnDepositActionNew;
import ru.tordenor.clearing.backendapi.controller.response.BasicTordenorResponse;
import ru.tordenor.clearing.backendapi.controller.response.cud.CudResponse;
import ru.tordenor.clearing.backendapi.controller.response.entity.CommonGetAllResponse;
import ru.tordenor.clearing.backendapi.service.IOperator;
import ru.tordenor.clearing.backendapi.service.IStateLoader;
import ru.tordenor.platform.enumeration.RegistryDesignation;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;

@Controller
@RequestMapping(value = "/registries")
public class RegistryController extends AbstractQueueController {

    protected final Logger log = LoggerFactory.getLogger(this.getClass());

    private final IStateLoader stateLoader;
    /**
     * Built once and reused by every getAll call, so each request composes a fresh predicate
     * without looking up the store handle again.
     */
    private final ImdgPredicateBuilder predicateBuilder;

    @Autowired
    public RegistryController(IOperator operator, IStateLoader stateLoader, ImdgProvider imdgProvider) {
        // The operator goes only to the base class, where processRequest presumably draws on it;
        // this class stores no copy.
        super(operator);
        this.stateLoader = stateLoader;
        // The builder comes from the Map_ExecutionDeposit handle, which is fetched a single time
        // when Spring constructs the controller.
        predicateBuilder = imdgProvider.getImdg("Map_ExecutionDeposit", ExecutionDeposit.class).predicateBuilder();
    }

    @ApiOperation(value = "get all registries.")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class)})
    @RequestMapping(method = RequestMethod.GET)
    @ResponseBody
    public CommonGetAllResponse getAll() {

        //Выборка регистров А, Д, а также регистров О и Т с датой расчетов >= сегодняшнему дню.
        ImdgPredicate predicate = predicateBuilder.or(
                predicateBuilder.equals("registryDesignation", RegistryDesignation.A.getKey()),
                predicateBuilder.equals("registryDesignation", RegistryDesignation.D.getKey()),
                predicateBuilder.and(
                        predicateBuilder.or(
                                predicateBuilder.equals("registryDesignation", RegistryDesignation.O.getKey()),
                                predicateBuilder.equals("registryDesignation", RegistryDesignation.T.getKey())),
                        predicateBuilder.greatEqual("settlementDate", LocalDate.now())
                ));

        // Worked cases for the predicate: an A or D register passes whatever its date. An O
        // register settling yesterday is dropped, while a T register settling today is kept,
        // because greatEqual includes equality. LocalDate.now() reads the server's default time
        // zone on every call, so the same data can yield fewer rows once the date rolls over.
        Collection<Map<String, Object>> all = stateLoader.getAllMetaTransform("Map_Registry", Registry.class, predicate);
        CommonGetAllResponse response = new CommonGetAllResponse();
        response.fromEntity(all);
        return response;
    }

    /**
     * This endpoint and the four after it declare ExecutionException and InterruptedException from
     * processRequest. They let those exceptions propagate to Spring rather than turning them into
     * a CudResponse.
     */
    @ApiOperation(value = "Досрочное изъятие части денежных средств по договору")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = CudResponse.class),
            @ApiResponse(code = 400, message = "Ошибка валидации", response = BasicTordenorResponse.class)})
    @RequestMapping(value = "/splitDeposit", method = RequestMethod.POST, consumes = "application/json", produces = "application/json")
    @ResponseBody
    public CudResponse splitDepositAction(
            @ApiParam(value = "Параметры команды в JSON формате.", required = true)
            @RequestBody RSplitDepositActionNew rSplitDepositActionNew
    ) throws ExecutionException, InterruptedException {
        // No path variable is involved here, so the action object reaches processRequest exactly
        // as bound from the JSON body, under the command name registry-split-deposit-action.
        return processRequest("registry-split-deposit-action", rSplitDepositActionNew);
    }

    @ApiOperation(value = "Отметить средства на возврат депозита")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = CudResponse.class),
            @ApiResponse(code = 400, message = "Ошибка валидации", response = BasicTordenorResponse.class)})
    @RequestMapping(value = "/returnDeposit/{id}", method = RequestMethod.POST, consumes = "application/json", produces = "application/json")
    @ResponseBody
    public CudResponse returnDepositAction(
            @ApiParam(value = "Идентификатор изменяемого объекта.", required = true, example = "1234") @PathVariable("id") Long id,
            @ApiParam(value = "Параметры команды в JSON формате.", required = true)
            @RequestBody ReturnDepositActionNew returnDepositAction
    ) throws ExecutionException, InterruptedException {
        // The id from the URL is passed to setId after the body is bound. The path therefore
        // decides which object is targeted, and this must happen before processRequest receives
        // the object.
        returnDepositAction.setId(id);
        return processRequest("registry-return-deposit-action", returnDepositAction);
    }

    @ApiOperation(value = "Отметить средства на возврат депозита")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = CudResponse.class),
            @ApiResponse(code = 400, message = "Ошибка валидации", response = BasicTordenorResponse.class)})
    @RequestMapping(value = "/identificationFunds/{id}", method = RequestMethod.POST, consumes = "application/json", produces = "application/json")
    @ResponseBody
    public CudResponse identificationFundsAction(
            @ApiParam(value = "Идентификатор изменяемого объекта.", required = true, example = "1234") @PathVariable("id") Long id,
            @ApiParam(value = "Параметры команды в JSON формате.", required = true)
            @RequestBody IdentificationFundsActionNew identificationFundsActionNew
    ) throws ExecutionException, InterruptedException {
        // As in returnDepositAction, the path id is copied in before dispatch, so the URL rather
        // than the body selects the register.
        identificationFundsActionNew.setId(id);
        return processRequest("registry-identification-funds", identificationFundsActionNew);
    }

    @ApiOperation(value = "Изменение даты возврата депозита")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = CudResponse.class),
            @ApiResponse(code = 400, message = "Ошибка валидации", response = BasicTordenorResponse.class)})
    @RequestMapping(value = "/changeRefundDate/{groupId}", method = RequestMethod.PUT, consumes = "application/json", produces = "application/json")
    @ResponseBody
    public CudResponse changeRefundDate(
            @ApiParam(value = "Идентификатор группы связанных регистров.", required = true, example = "1234") @PathVariable("groupId") Long groupId,
            @ApiParam(value = "Параметры команды в JSON формате.", required = true) @RequestBody ChangeRefundDateActionNew returnDepositAction
    ) throws ExecutionException, InterruptedException {
        // This action addresses a group of linked registers rather than one, so the path value
        // goes through setGroupId instead of setId. It is a PUT, unlike the POST actions above.
        returnDepositAction.setGroupId(groupId);
        return processRequest("registry-change-refund-date-action", returnDepositAction);
    }

    @ApiOperation(value = "Установить отметку о получение выписки")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = CudResponse.class),
            @ApiResponse(code = 400, message = "Ошибка валидации", response = BasicTordenorResponse.class)})
    @RequestMapping(value = "/changeStatusExtract/{id}", method = RequestMethod.PUT, consumes = "application/json", produces = "application/json")
    @ResponseBody
    public CudResponse changeStatusExtract(
            @ApiParam(value = "Идентификатор регистра.", required = true, example = "1234") @PathVariable("id") Long id,
            @ApiParam(value = "Параметры команды в JSON формате.", required = true) @RequestBody ChangeStatusExtractActionNew changeStatusExtractAction
    ) throws ExecutionException, InterruptedException {

        // The path id must be set before processRequest. Otherwise the action would carry only
        // whatever the JSON body supplied.
        changeStatusExtractAction.setId(id);
        return processRequest("registry-change-status-extract-action", changeStatusExtractAction);
    }
}
