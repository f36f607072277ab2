/*
 * Assembles the history subscriptions the backend exposes as a single List<HistorySubscription>
 * bean. Each subscription ties a destination name to a search map and a full-history map in the
 * in-memory data grid, and carries a pair of from/to conditions over one date field: creation
 * date, clearing date or trading date. Every condition is built from the one predicate builder
 * obtained in the constructor, so the ImdgProvider must be usable when this configuration is
 * created.
 */
package ru.tordenor.clearing.backendapi.config;

import java.util.LinkedList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import ru.tordenor.clearing.backendapi.controller.queue.history.condition.HistorySubscription;
import ru.tordenor.clearing.backendapi.controller.queue.history.condition.specific.ClearingDateFromCondition;
import ru.tordenor.clearing.backendapi.controller.queue.history.condition.specific.ClearingDateToCondition;
import ru.tordenor.clearing.backendapi.controller.queue.history.condition.specific.CreatedFromCondition;
import ru.tordenor.clearing.backendapi.controller.queue.history.condition.specific.CreatedToCondition;
import ru.tordenor.clearing.backendapi.controller.queue.history.condition.specific.TradingDateFromCondition;
import ru.tordenor.clearing.backendapi.controller.queue.history.condition.specific.TradingDateToCondition;
import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;

@Configuration
public class HistoryConfig {

    /**
     * Shared by every condition instance below; it is taken from the money-balance search map even
     * for conditions that apply to other maps.
     */
    private final ImdgPredicateBuilder pb;

    @Autowired
    public HistoryConfig(ImdgProvider imdgProvider) {
        // Any exception from getImdg here surfaces as a failure to create this configuration bean,
        // before histSubscriptions is called.
        this.pb = imdgProvider.getImdg("Map_SearchMoneyBalanceRegister", TordenorObjectBase.class).predicateBuilder();
    }

    @Bean
    public List<HistorySubscription> histSubscriptions() {
        List<HistorySubscription> hst = new LinkedList<>();
        hst.add(executionDeposit());
        hst.add(executionFond());
        hst.add(depoBalanceRegister());
        hst.add(moneyBalanceRegister());

        hst.add(admittedLiabilitiesRegister());
        hst.add(coveredLiabilitiesRegister());

        hst.add(moneyPaymentInstructionRegister());
        hst.add(depoPaymentInstructionRegister());

        hst.add(excludeLiabilitiesRegister());
        hst.add(liabilitiesRegister());
        hst.add(executionRegister());
        hst.add(session());
        return hst;
    }

    /**
     * Money balance register history, filtered by creation date. The two conditions go into an
     * immutable List.of, so later code cannot add or remove conditions on it.
     */
    private HistorySubscription moneyBalanceRegister() {
        HistorySubscription sbscr = new HistorySubscription();
        sbscr.setDestination("money-balance-registers");
        sbscr.setSearchProxyMapName("Map_SearchMoneyBalanceRegister");
        sbscr.setFullHistoryMapName("Map_MoneyBalanceRegister");
        sbscr.setConditions(List.of(
                new CreatedFromCondition(pb),
                new CreatedToCondition(pb)
        ));
        return sbscr;
    }

    /**
     * Depo balance register history, filtered by the same creation-date range as the money balance
     * register.
     */
    private HistorySubscription depoBalanceRegister() {
        HistorySubscription sbscr = new HistorySubscription();
        sbscr.setDestination("depo-balance-registers");
        sbscr.setSearchProxyMapName("Map_SearchDepoBalanceRegister");
        sbscr.setFullHistoryMapName("Map_DepoBalanceRegister");
        sbscr.setConditions(List.of(
                new CreatedFromCondition(pb),
                new CreatedToCondition(pb)
        ));
        return sbscr;
    }

    /**
     * Depo payment instructions are filtered by creation date, while money payment instructions
     * use the clearing date.
     */
    private HistorySubscription depoPaymentInstructionRegister() {
        HistorySubscription sbscr = new HistorySubscription();
        sbscr.setDestination("depo-payment-instruction-registers");
        sbscr.setSearchProxyMapName("Map_SearchDepoPaymentInstructionRegister");
        sbscr.setFullHistoryMapName("Map_DepoPaymentInstructionRegister");
        sbscr.setConditions(List.of(
                new CreatedFromCondition(pb),
                new CreatedToCondition(pb)
        ));
        return sbscr;
    }

    /**
     * Excluded liabilities use the same creation-date pair as the plain liabilities register.
     */
    private HistorySubscription excludeLiabilitiesRegister() {
        HistorySubscription sbscr = new HistorySubscription();
        sbscr.setDestination("exclude-liabilities-registers");
        sbscr.setSearchProxyMapName("Map_SearchExcludeLiabilitiesRegister");
        sbscr.setFullHistoryMapName("Map_ExcludeLiabilitiesRegister");
        sbscr.setConditions(List.of(
                new CreatedFromCondition(pb),
                new CreatedToCondition(pb)
        ));
        return sbscr;
    }

    /**
     * Liabilities register history, bounded by creation date from and to.
     */
    private HistorySubscription liabilitiesRegister() {
        HistorySubscription sbscr = new HistorySubscription();
        sbscr.setDestination("liabilities-registers");
        sbscr.setSearchProxyMapName("Map_SearchLiabilitiesRegister");
        sbscr.setFullHistoryMapName("Map_LiabilitiesRegister");
        sbscr.setConditions(List.of(
                new CreatedFromCondition(pb),
                new CreatedToCondition(pb)
        ));
        return sbscr;
    }

    /**
     * Admitted liabilities are filtered by clearing date rather than creation date, like the
     * covered, execution, money payment instruction and session subscriptions.
     */
    private HistorySubscription admittedLiabilitiesRegister() {
        HistorySubscription sbscr = new HistorySubscription();
        sbscr.setDestination("admitted-liabilities-registers");
        sbscr.setSearchProxyMapName("Map_SearchAdmittedLiabilitiesRegister");
        sbscr.setFullHistoryMapName("Map_AdmittedLiabilitiesRegister");
        sbscr.setConditions(List.of(
                new ClearingDateFromCondition(pb),
                new ClearingDateToCondition(pb)
        ));
        return sbscr;
    }


    /**
     * Execution register history bounded by clearing date; its destination is distinct from
     * execution-deposits and execution-fonds, which use trading date.
     */
    private HistorySubscription executionRegister() {
        HistorySubscription sbscr = new HistorySubscription();
        sbscr.setDestination("execution-registers");
        sbscr.setSearchProxyMapName("Map_SearchExecutionRegister");
        sbscr.setFullHistoryMapName("Map_ExecutionRegister");
        sbscr.setConditions(List.of(
                new ClearingDateFromCondition(pb),
                new ClearingDateToCondition(pb)
        ));
        return sbscr;
    }

    /**
     * Money payment instruction history, bounded by clearing date.
     */
    private HistorySubscription moneyPaymentInstructionRegister() {
        HistorySubscription sbscr = new HistorySubscription();
        sbscr.setDestination("money-payment-instruction-registers");
        sbscr.setSearchProxyMapName("Map_SearchMoneyPaymentInstructionRegister");
        sbscr.setFullHistoryMapName("Map_MoneyPaymentInstructionRegister");
        sbscr.setConditions(List.of(
                new ClearingDateFromCondition(pb),
                new ClearingDateToCondition(pb)
        ));
        return sbscr;
    }

    /**
     * Covered liabilities history, bounded by clearing date like the admitted liabilities
     * register.
     */
    private HistorySubscription coveredLiabilitiesRegister() {
        HistorySubscription sbscr = new HistorySubscription();
        sbscr.setDestination("covered-liabilities-registers");
        sbscr.setSearchProxyMapName("Map_SearchCoveredLiabilitiesRegister");
        sbscr.setFullHistoryMapName("Map_CoveredLiabilitiesRegister");
        sbscr.setConditions(List.of(
                new ClearingDateFromCondition(pb),
                new ClearingDateToCondition(pb)
        ));
        return sbscr;
    }

    /**
     * One of the two trading-date subscriptions, together with executionFond. Here the search map
     * and full-history map names do not share the same stem, unlike the other subscriptions.
     */
    private HistorySubscription executionDeposit() {
        HistorySubscription sbscr = new HistorySubscription();
        sbscr.setDestination("execution-deposits");
        sbscr.setSearchProxyMapName("Map_SearchDeposit");
        sbscr.setFullHistoryMapName("Map_ExecutionDeposit");
        sbscr.setConditions(List.of(
                new TradingDateFromCondition(pb),
                new TradingDateToCondition(pb)
        ));
        return sbscr;
    }

    /**
     * Fund executions, the other trading-date subscription.
     */
    private HistorySubscription executionFond() {
        HistorySubscription sbscr = new HistorySubscription();
        sbscr.setDestination("execution-fonds");
        sbscr.setSearchProxyMapName("Map_SearchExecutionFond");
        sbscr.setFullHistoryMapName("Map_ExecutionFond");
        sbscr.setConditions(List.of(
                new TradingDateFromCondition(pb),
                new TradingDateToCondition(pb)
        ));
        return sbscr;
    }

    /**
     * Session history, bounded by clearing date; its destination is the singular "session" rather
     * than a plural register name.
     */
    private HistorySubscription session() {
        HistorySubscription sbscr = new HistorySubscription();
        sbscr.setDestination("session");
        sbscr.setSearchProxyMapName("Map_SearchSession");
        sbscr.setFullHistoryMapName("Map_Session");
        sbscr.setConditions(List.of(
                new ClearingDateFromCondition(pb),
                new ClearingDateToCondition(pb)
        ));
        return sbscr;
    }



}
