/*
 * Collects executions of one kind (deposit, fund or currency) that are traded today and have no
 * session yet, binds them to the given session and returns them as the stage result. The kind is
 * set with searchForExecutions and defaults to fund. Extra predicates per kind are added through
 * the add…Condition builders. prepareDeals reads the kind and the predicates when it runs, so they
 * must be configured before submit. Each matched execution gets the session id and is written back
 * into the map it came from.
 */
package ru.tordenor.clearing.session.stage.impl;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.execution.ExecutionCommon;
import ru.zennonia.classes.statics.data.execution.ExecutionCurrency;
import ru.zennonia.classes.statics.data.execution.ExecutionDeposit;
import ru.zennonia.classes.statics.data.execution.ExecutionFond;
import ru.tordenor.clearing.session.stage.ISessionStage;
import ru.tordenor.clearing.session.stage.StageResult;
import ru.tordenor.clearing.session.stage.Task;
import ru.tordenor.clearing.session.stage.task.DealsPreparePayload;
import ru.tordenor.platform.classes.base.interfaces.ExecutionType;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;

/**
 * Назначает сессию сделкам текущего торгового дня, ещё не привязанным к сессии, и отдаёт их в результате этапа.
 */
@Service
@Scope("prototype")
public class DealsPrepare implements ISessionStage {

    private final Logger log = LoggerFactory.getLogger(getClass());

    private final Imdg<ExecutionDeposit> executionDepositImdg;
    private final Imdg<ExecutionFond> executionFondImdg;
    private final Imdg<ExecutionCurrency> executionCurrencyImdg;

    /**
     * Extra conditions per execution kind. They are only ever appended to and never cleared, so on
     * a single instance they stay in force for every later submit.
     */
    private final List<ImdgPredicate> execDepositPredicates = new ArrayList<>();
    private final List<ImdgPredicate> execFondPredicates = new ArrayList<>();
    private final List<ImdgPredicate> execCurrencyPredicates = new ArrayList<>();

    /**
     * Selects which map prepareDeals queries; fund executions are used unless searchForExecutions
     * changes it.
     */
    private ExecutionType executionType = ExecutionType.ExecutionFond;

    @Autowired
    public DealsPrepare(ImdgProvider imdgProvider) {
        executionDepositImdg = imdgProvider.getImdg("Map_ExecutionDeposit", ExecutionDeposit.class);
        executionFondImdg = imdgProvider.getImdg("Map_ExecutionFond", ExecutionFond.class);
        executionCurrencyImdg = imdgProvider.getImdg("Map_ExecutionCurrency", ExecutionCurrency.class);
    }

    public void searchForExecutions(ExecutionType executionType) {
        this.executionType = executionType;
    }

    /**
     * The payload is cast before the task type is checked, so data that is not a
     * DealsPreparePayload fails with ClassCastException even for a task type that would otherwise
     * be rejected.
     */
    @Override
    public StageResult<?> submit(Task<?> task) {
        DealsPreparePayload payload = (DealsPreparePayload) task.getData();
        switch (task.getTaskType()) {
            case DealsPrepare:
                return prepareDeals(payload.getSessionId(), payload.getCompanyId(), payload.getSecurityId());
            default:
                throw new IllegalStateException("Unknown task type: " + task.getTaskType());
        }
    }

    private StageResult<?> prepareDeals(Long sessionId, Long companyId, Long securityId) {
        log.info("loading deals sessionId: {}, companyId: {}, securityId: {}", sessionId, companyId, securityId);

        // The same base condition is used for every execution kind. Company and security filters
        // are appended only when given, for example companyId 5 with no security gives "sessionId
        // = null and companyId = 5".
        StringBuilder executionDepositSQL = new StringBuilder("sessionId = null");

        if (companyId != null) {
            executionDepositSQL.append(" and companyId = ").append(companyId);
        }

        if (securityId != null) {
            executionDepositSQL.append(" and securityId = ").append(securityId);
        }

        // The base predicate is built with the fund map's builder and then reused inside
        // predicates for all three maps.
        ImdgPredicateBuilder prdctBuilder = executionFondImdg.predicateBuilder();
        ImdgPredicate sqlPredicate = prdctBuilder.and(
                prdctBuilder.sql(executionDepositSQL.toString()),
                prdctBuilder.equals("tradingDate", LocalDate.now())
        );

        // With no extra conditions the base predicate is used alone. Otherwise the base is AND-ed
        // with the AND of all extra conditions for that kind, so every condition must hold.
        BiFunction<List<ImdgPredicate>, Imdg<?>, ImdgPredicate> prdComposer = (imdgPredicates, imdg) -> {
            ImdgPredicateBuilder pb = imdg.predicateBuilder();
            if (imdgPredicates.isEmpty()) {
                return sqlPredicate;
            }
            else {
                return pb.and(sqlPredicate, pb.and(imdgPredicates.toArray(new ImdgPredicate[0])));
            }
        };

        List<ExecutionCommon> excs;

        switch (executionType) {
            case ExecutionDeposit:
                ImdgPredicate excDepPrct = prdComposer.apply(execDepositPredicates, executionDepositImdg);
                log.info("using predicate to load deals: {}", excDepPrct.toString());
                excs =
                        executionDepositImdg.getCollectionObjectsByPredicate(excDepPrct).stream().map(execToInterface())
                                .collect(Collectors.toList());
                break;
            case ExecutionFond:
                ImdgPredicate excFondPrct = prdComposer.apply(execFondPredicates, executionFondImdg);
                log.info("using predicate to load deals: {}", excFondPrct.toString());
                excs =
                        executionFondImdg.getCollectionObjectsByPredicate(excFondPrct).stream().map(execToInterface())
                                .collect(Collectors.toList());
                break;
            case ExecutionCurrency:
                ImdgPredicate excCurrPrct = prdComposer.apply(execCurrencyPredicates, executionCurrencyImdg);
                log.info("using predicate to load deals: {}", excCurrPrct.toString());
                excs =
                        executionCurrencyImdg.getCollectionObjectsByPredicate(excCurrPrct).stream()
                                .map(execToInterface()).collect(Collectors.toList());
                break;
            default:
                throw new IllegalStateException("Unknown execution type: " + executionType);
        }

        // Each execution is routed back to its own map by runtime type. An object matching none of
        // the three types still gets the session id set but is not written.
        for (ExecutionCommon exc : excs) {
            exc.setSessionId(sessionId);
            if(exc instanceof ExecutionDeposit){
                executionDepositImdg.update((ExecutionDeposit) exc);
            } else
            if(exc instanceof ExecutionFond){
                executionFondImdg.update((ExecutionFond) exc);
            } else
            if(exc instanceof ExecutionCurrency){
                executionCurrencyImdg.update((ExecutionCurrency) exc);
            }
        }

        // The stage reports success even when nothing matched; in that case the result carries an
        // empty list.
        StageResult<List<ExecutionCommon>> res = new StageResult<>(null, true);

        log.info("{} deals were prepared for a processing", excs.size());

        res.setStageResult(excs);
        return res;
    }

    public DealsPrepare addExecutionDepositCondition(ImdgPredicate imdgPredicate) {
        execDepositPredicates.add(imdgPredicate);
        return this;
    }

    public DealsPrepare addExecutionFondCondition(ImdgPredicate imdgPredicate) {
        execFondPredicates.add(imdgPredicate);
        return this;
    }

    public DealsPrepare addExecutionCurrencyCondition(ImdgPredicate imdgPredicate) {
        execCurrencyPredicates.add(imdgPredicate);
        return this;
    }

    /**
     * An identity mapping that widens each concrete execution to ExecutionCommon, so streams from
     * any of the three maps collect into the same List<ExecutionCommon>.
     */
    private static <E extends ExecutionCommon> Function<E, ExecutionCommon> execToInterface() {
        return e -> e;
    }
}
