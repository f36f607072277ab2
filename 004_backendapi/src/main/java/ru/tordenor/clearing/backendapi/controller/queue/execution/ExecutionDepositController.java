/*
 * Serves read-only GET access to execution deposit records in the Map_ExecutionDeposit map,
 * filtered by date. A predicate builder for that map is obtained once in the constructor. Each
 * request builds a greatEqual predicate on firstLegSettlementDate against the current date, passes
 * it to the state loader, and wraps what comes back in the shared get-all response. The operator
 * goes only to the superclass.
 */
package ru.tordenor.clearing.backendapi.controller.queue.execution;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.time.LocalDate;
import java.util.Collection;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

import ru.zennonia.classes.statics.data.execution.ExecutionDeposit;
import ru.tordenor.clearing.backendapi.controller.queue.AbstractQueueController;
import ru.tordenor.clearing.backendapi.controller.response.entity.CommonGetAllResponse;
import ru.tordenor.clearing.backendapi.service.IOperator;
import ru.tordenor.clearing.backendapi.service.IStateLoader;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;

/**
 * Controller для сущности исполнения вкладов
 */

@Controller
@RequestMapping("/execution-deposits")
public class ExecutionDepositController extends AbstractQueueController {

    private final IStateLoader stateLoader;
    /**
     * Created once for Map_ExecutionDeposit and shared by all requests; each call to getAll
     * derives a new predicate from it.
     */
    private final ImdgPredicateBuilder imdgPredicateBuilder;

    @Autowired
    public ExecutionDepositController(IOperator operator, IStateLoader stateLoader, ImdgProvider imdgProvider) {
        super(operator);
        this.stateLoader = stateLoader;

        // The same map name and class appear again in getAllMetaTransform below, and the two must
        // be kept in step when either changes.
        imdgPredicateBuilder = imdgProvider.getImdg("Map_ExecutionDeposit", ExecutionDeposit.class).predicateBuilder();
    }

    @ApiOperation("get all ExecutionDeposits.")
    @ApiResponses(@ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class))
    @RequestMapping(method = RequestMethod.GET)
    public @ResponseBody
    CommonGetAllResponse getAll() {

        // Deposits are compared on firstLegSettlementDate, not on settlementDate as the currency
        // and fund controllers do. The current date is taken in the default time zone on each
        // request.
        ImdgPredicate imdgPredicate = imdgPredicateBuilder.greatEqual("firstLegSettlementDate", LocalDate.now());

        // Only the entries accepted by the predicate are loaded, each turned into a map of field
        // names to values.
        Collection<Map<String, Object>> all = stateLoader.getAllMetaTransform("Map_ExecutionDeposit", ExecutionDeposit.class, imdgPredicate);

        CommonGetAllResponse response = new CommonGetAllResponse();
        response.fromEntity(all);
        return response;
    }
}
