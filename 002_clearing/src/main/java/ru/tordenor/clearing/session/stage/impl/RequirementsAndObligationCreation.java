/*
 * Session stage that turns a batch of executions into registry records. submit() accepts only the
 * requirements-and-obligations task and passes its execution list to createRegisters(). That
 * method sorts the list and walks it in adjacent pairs describing one trade from both sides. For
 * each pair it searches the registry map for the O and T records of each execution. It updates a
 * found record through RegistryUpdater, or builds and inserts a new one with a builder chosen by
 * execution type. Deposit pairs with a second-leg date get a second pass that searches with
 * second-leg parameters.
 */
package ru.tordenor.clearing.session.stage.impl;

import java.time.LocalDate;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiFunction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.execution.ExecutionCommon;
import ru.zennonia.classes.statics.data.execution.ExecutionCurrency;
import ru.zennonia.classes.statics.data.execution.ExecutionDeposit;
import ru.zennonia.classes.statics.data.execution.ExecutionFond;
import ru.zennonia.classes.statics.data.registry.Registry;
import ru.tordenor.clearing.session.stage.ISessionStage;
import ru.tordenor.clearing.session.stage.StageResult;
import ru.tordenor.clearing.session.stage.Task;
import ru.tordenor.clearing.session.stage.TaskType;
import ru.tordenor.clearing.util.ComparatorUtil;
import ru.tordenor.platform.classes.base.interfaces.ExecutionType;
import ru.tordenor.platform.enumeration.ISide;
import ru.tordenor.platform.enumeration.MoneyFlowSide;
import ru.tordenor.platform.enumeration.RegistryCapacity;
import ru.tordenor.platform.enumeration.RegistryDesignation;
import ru.tordenor.platform.enumeration.RegistryInstrumentType;
import ru.tordenor.platform.enumeration.RegistryTradingParams;
import ru.tordenor.platform.enumeration.RegistryUnit;
import ru.tordenor.platform.enumeration.Side;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.imdg.api.predicate.specific.RegistryCodeSqlBuilder;
import ru.tordenor.platform.utils.collection.Pair;

/**
 * Prototype scope makes Spring create a new instance for each lookup or injection of this bean.
 */
@Service
@Scope("prototype")
public class RequirementsAndObligationCreation implements ISessionStage {

    private final Logger log = LoggerFactory.getLogger(getClass());

    private final Imdg<Registry> registryImdg;
    private final ImdgProvider imdgProvider;

    @Autowired
    public RequirementsAndObligationCreation(ImdgProvider imdgProvider) {
        // The registry map is fetched once; the provider is kept so each new builder can fetch its
        // own maps.
        this.registryImdg = imdgProvider.getImdg("Map_Registry", Registry.class);
        this.imdgProvider = imdgProvider;
    }

    @Override
    public StageResult<?> submit(Task<?> task) {
        // The task data must be a List of ExecutionCommon; any other task type throws.
        if (task.getTaskType() == TaskType.RequirementsAndObligationsCreate) {
            return createRegisters((List<ExecutionCommon>) task.getData());
        } else {
            throw new IllegalStateException("Unknown task type: " + task.getTaskType());
        }
    }

    protected StageResult<?> createRegisters(List<ExecutionCommon> data) {

        // Sorts the caller's list in place, so it must be mutable. Pairing only works if the two
        // executions of a trade sit next to each other after ordering by trade time, then
        // execution id.
        data.sort(ComparatorUtil.tradeTimeComparator.thenComparing(ComparatorUtil.execIdComparator));

        // The index moves inside the body: by 2 after a match, by 1 after a failure. Example: with
        // A, B, C where A and B do not match, i=0 fails, i=1 pairs B with C, and i becomes 3. A
        // trailing single element is logged as unmatched.
        for (int i = 0; i < data.size(); ) {

            Pair<ExecutionCommon, ExecutionCommon> matched = matchExecutions(data, i);

            if (matched == null) {
                log.error("couldn't find match execution for id = {}", data.get(i).getId());
                i++;
                continue;
            }

            log.debug("matched executions id {} and {}", matched.getFirst().getId(), matched.getSecond().getId());
            i += 2;


            ExecutionCommon partyExec = matched.getFirst();
            ExecutionCommon counterExec = matched.getSecond();


            // The search function sits in an AtomicReference so the lambda below, which can only
            // capture effectively final locals, picks up the switch to findRegBySettlementDt for
            // the second-leg pass.
            AtomicReference<BiFunction<ExecutionCommon, RegistryDesignation, Optional<Registry>>> regSearchMethod = new AtomicReference<>();
            regSearchMethod.set(this::findReg);

            // For one execution and designation, a found registry gets the execution applied by
            // RegistryUpdater and is written back. When none is found, a fresh builder is chosen
            // by the party execution's type, then the new record is built and inserted.
            // returnedDep is forwarded to the builder, and the fund builder throws on true.
            TriConsumer<ExecutionCommon, RegistryDesignation, Boolean> findAndUpdateOrCreate =
                    (exec, regDsgn, returnedDep) -> {
                        regSearchMethod.get().apply(exec, regDsgn)
                                .ifPresentOrElse(registry -> {
                                            RegistryUpdater.updater().exec(exec).registry(registry).update();
                                            registryImdg.update(registry);
                                            log.debug("executions id {} and {}: updated rgs.id={}", partyExec.getId(), counterExec.getId(), registry.getId());
                                        },
                                        () -> {

                                            IRegistryBuilder registryBuilder = defineBuilderByExecType(partyExec.type());

                                            Registry newRegister = registryBuilder.imdg(imdgProvider).exec(exec)
                                                    .registryDesignation(regDsgn).returnDeposit(returnedDep).build();

                                            registryImdg.insert(newRegister);
                                            log.debug("executions id {} and {}: created rgs.id={}", partyExec.getId(), counterExec.getId(), newRegister.getId());
                                        });
                    };


            // Four records per matched pair: O and T for the party, then the same for the
            // counterparty.
            findAndUpdateOrCreate.accept(partyExec, RegistryDesignation.O, false);
            findAndUpdateOrCreate.accept(partyExec, RegistryDesignation.T, false);
            findAndUpdateOrCreate.accept(counterExec, RegistryDesignation.O, false);
            findAndUpdateOrCreate.accept(counterExec, RegistryDesignation.T, false);


            // The second pass runs only when the party is a deposit with a second-leg date. The
            // counterparty then goes through findRegBySettlementDt as well, which throws unless it
            // also is such a deposit.
            if (partyExec.type().equals(ExecutionType.ExecutionDeposit) && ((ExecutionDeposit) partyExec).getSecondLegSettlementDate() != null) {

                // отредактировали метод поиска реестра, для второй ноги депоэкзекушена и запустили всё заново
                regSearchMethod.set(this::findRegBySettlementDt);
                findAndUpdateOrCreate.accept(partyExec, RegistryDesignation.T, true);
                findAndUpdateOrCreate.accept(partyExec, RegistryDesignation.O, true);
                findAndUpdateOrCreate.accept(counterExec, RegistryDesignation.T, true);
                findAndUpdateOrCreate.accept(counterExec, RegistryDesignation.O, true);
            }
        }

        // The same result is returned however many executions failed to match; failures appear
        // only in the log.
        return new StageResult<>(null, true);
    }


    /**
     * Maps side and designation to the instrument type: buy O and sell T search money, buy T and
     * sell O search securities. No capacity is given, and the date comes from settlementDt, which
     * is the first leg for deposits.
     */
    private Optional<Registry> findReg(ExecutionCommon exec, RegistryDesignation des) {
        ISide side = getSide(exec);
        RegistryTradingParams p;
        if (side.isBuy() && des.equals(RegistryDesignation.O)) {
            p = new RegistryTradingParams(RegistryDesignation.O, RegistryInstrumentType.M, null, RegistryUnit.T);
        } else if (side.isBuy() && des.equals(RegistryDesignation.T)) {
            p = new RegistryTradingParams(RegistryDesignation.T, RegistryInstrumentType.S, null, RegistryUnit.T);
        } else if (side.isSell() && des.equals(RegistryDesignation.O)) {
            p = new RegistryTradingParams(RegistryDesignation.O, RegistryInstrumentType.S, null, RegistryUnit.T);
        } else if (side.isSell() && des.equals(RegistryDesignation.T)) {
            p = new RegistryTradingParams(RegistryDesignation.T, RegistryInstrumentType.M, null, RegistryUnit.T);
        } else {
            throw new IllegalStateException("cannot construct for " + des + " " + side);
        }
        return imdgRegSearch(p,
                exec.getTradingClearingRegistryId(),
                exec.getCompanyId(),
                settlementDt(exec),
                exec.getSessionId(),
                exec.getExchangeExecutionId());
    }

    /**
     * Second-leg search with the opposite mapping and capacity A: buy T and sell O search money,
     * buy O and sell T search securities. The date is the second-leg settlement date, and any
     * other execution throws.
     */
    private Optional<Registry> findRegBySettlementDt(ExecutionCommon exec, RegistryDesignation des) {

        if (exec.type().equals(ExecutionType.ExecutionDeposit) && ((ExecutionDeposit) exec).getSecondLegSettlementDate() != null) {
            ISide side = getSide(exec);
            RegistryTradingParams p;
            if (side.isBuy() && des.equals(RegistryDesignation.T)) {
                p = new RegistryTradingParams(RegistryDesignation.T, RegistryInstrumentType.M, RegistryCapacity.A, RegistryUnit.T);
            } else if (side.isBuy() && des.equals(RegistryDesignation.O)) {
                p = new RegistryTradingParams(RegistryDesignation.O, RegistryInstrumentType.S, RegistryCapacity.A, RegistryUnit.T);
            } else if (side.isSell() && des.equals(RegistryDesignation.O)) {
                p = new RegistryTradingParams(RegistryDesignation.O, RegistryInstrumentType.M, RegistryCapacity.A, RegistryUnit.T);
            } else if (side.isSell() && des.equals(RegistryDesignation.T)) {
                p = new RegistryTradingParams(RegistryDesignation.T, RegistryInstrumentType.S, RegistryCapacity.A, RegistryUnit.T);
            } else {
                throw new IllegalStateException("cannot construct by settleDt for  " + des + " " + side);
            }
            return imdgRegSearch(p,
                    exec.getTradingClearingRegistryId(),
                    exec.getCompanyId(),
                    ((ExecutionDeposit) exec).getSecondLegSettlementDate(),
                    exec.getSessionId(),
                    exec.getExchangeExecutionId());
        }

        throw new IllegalStateException("cannot searchSettlementDt for " + exec.type());
    }

    /**
     * Searches a single registry matching the trading params and the given execution attributes
     *
     * @return found registry or empty
     */
    public Optional<Registry> imdgRegSearch(RegistryTradingParams p, Long tcrId, Long companyId, LocalDate settlementDt, Long sessionId, Long exchangeExecutionId) {

        // The trading params become an SQL fragment, which is ANDed with equality on registry,
        // company, settlement date, session and groupId. groupId is where the fund builder stores
        // the exchange execution id.
        String sql = RegistryCodeSqlBuilder.getInstance(p).build();

        ImdgPredicateBuilder pb = registryImdg.predicateBuilder();
        ImdgPredicate rgstrPredicate = pb.and(
                pb.sql(sql),
                pb.equals("tradingClearingRegistryId", tcrId),
                pb.equals("companyId", companyId),
                pb.equals("settlementDate", settlementDt),
                pb.equals("sessionId", sessionId),
                pb.equals("groupId", exchangeExecutionId)
        );

        Registry rgs = registryImdg.getSingleObjectByPredicate(rgstrPredicate);

        // Logs the full predicate so a missed or found record can be traced to its search terms.
        log.trace("rgs.id={} found by: {}", rgs != null ? rgs.getId() : "'not found'", rgstrPredicate.toString());

        return Optional.ofNullable(rgs);
    }


    /**
     * Deposits use the first-leg date; fund and currency executions use their settlement date; any
     * other type throws.
     */
    private LocalDate settlementDt(ExecutionCommon exec) {

        if (exec.type().equals(ExecutionType.ExecutionDeposit)) {
            return ((ExecutionDeposit) exec).getFirstLegSettlementDate();
        } else if (exec.type().equals(ExecutionType.ExecutionFond)) {
            return ((ExecutionFond) exec).getSettlementDate();
        } else if (exec.type().equals(ExecutionType.ExecutionCurrency)) {
            return ((ExecutionCurrency) exec).getSettlementDate();
        } else {
            throw new RuntimeException("Unknown Execution type: " + exec.type());
        }

    }


    /**
     * matches 2 consequent execution records starting at position i
     * to pair that represents same single trade
     * <p>
     * has no checks on status
     *
     * @param data - list of executions
     * @return {@code Pair<PartyExec, CounterExec> } or null if no consequent match was found
     */
    protected Pair<ExecutionCommon, ExecutionCommon> matchExecutions(List<ExecutionCommon> data, int i) {

        // A pair needs an element at i+1, so an index at or past the last element yields null.
        if (i >= data.size() - 1) {
            return null;
        }

        ExecutionCommon exec1 = data.get(i);
        ExecutionCommon exec2 = data.get(i + 1);

        String invalid = null;

        // The checks run in order and the first failure is reported: same exchange execution id,
        // opposite sides, then crossed parties. Example: company 10 with counterparty 20 pairs
        // with company 20 with counterparty 10.
        if (!Objects.equals(exec1.getExchangeExecutionId(), exec2.getExchangeExecutionId())) {

            invalid = String.format("exchangeExecutionId %d and %d not equal", exec1.getExchangeExecutionId(), exec2.getExchangeExecutionId());

        } else if (Objects.equals(getSide(exec1), getSide(exec2))) {

            invalid = String.format("side %s and %s equal, must be opposite", getSide(exec1), getSide(exec1));

        } else if (!(Objects.equals(exec1.getCompanyId(), exec2.getCounterPartyId()) && Objects.equals(exec1.getCounterPartyId(), exec2.getCompanyId()))) {

            invalid = String.format("Execution#id(%d)#companyId(%d)#counterPartyId(%d), " +
                            "Execution#id(%d)#companyId(%d)#counterPartyId(%d)",
                    exec1.getId(), exec1.getCompanyId(), exec1.getCounterPartyId(), exec2.getId(), exec2.getCompanyId(), exec2.getCounterPartyId());
        }

        if (invalid != null) {
            log.error("FATAL couldn't match Execution#id({}) with Execution#id({}) error: {}", exec1.getId(), exec2.getId(), invalid);
            return null;
        }

        // The first element after sorting becomes the party execution, and its type later selects
        // the builder.
        return new Pair<>(exec1, exec2);
    }


    /**
     * Unlike the builder's copy, this version also parses currency executions with Side.
     */
    private static ISide getSide(ExecutionCommon exec) {

        if (exec.type().equals(ExecutionType.ExecutionDeposit)) {
            return ISide.parse(MoneyFlowSide.class, exec.getSide());
        } else if (exec.type().equals(ExecutionType.ExecutionFond) || exec.type().equals(ExecutionType.ExecutionCurrency)) {
            return ISide.parse(Side.class, exec.getSide());
        } else {
            throw new RuntimeException("Unknown Execution type: " + exec.type());
        }
    }

    /**
     * Maps each supported execution type to a new builder instance; any other type throws
     * IncompatibleClassChangeError.
     */
    private IRegistryBuilder defineBuilderByExecType(ExecutionType executionType) {
        IRegistryBuilder builder;
        switch (executionType) {

            case ExecutionFond -> builder = RegistryFondBuilder.builder();
            case ExecutionCurrency -> builder = RegistryCurrBuilder.builder();
            case ExecutionDeposit -> builder = RegistryDepoBuilder.builder();
            default -> throw new IncompatibleClassChangeError();
        }
        return builder;
    }

    /**
     * Three-argument callback for the find-update-or-create lambda, since java.util.function has
     * no three-argument consumer.
     */
    @FunctionalInterface
    private interface TriConsumer<T1, T2, T3> {
        void accept(T1 result, T2 result2, T3 result3);
    }

}
