/*
 * Applies one execution's amount to a registry record in place. The static factory gives a fresh
 * object, chained setters supply the registry and execution, then update() adds the amount to the
 * balance and stamps the update time. Deposits also add to settled credit or debit by designation
 * and set the value date; fund executions change only the balance.
 */
package ru.tordenor.clearing.session.stage.impl;

import java.math.BigDecimal;
import java.time.Instant;

import ru.zennonia.classes.statics.data.execution.ExecutionCommon;
import ru.zennonia.classes.statics.data.execution.ExecutionDeposit;
import ru.zennonia.classes.statics.data.execution.ExecutionFond;
import ru.zennonia.classes.statics.data.registry.Registry;
import ru.tordenor.platform.classes.base.interfaces.ExecutionType;
import ru.tordenor.platform.enumeration.RegistryDesignation;

public class RegistryUpdater {

    private ExecutionCommon exec;
    private Registry rgs;

    public static RegistryUpdater updater() {
        return new RegistryUpdater();
    }

    private RegistryUpdater() {
    }

    public RegistryUpdater registry(Registry rgs) {
        this.rgs = rgs;
        return this;
    }

    public RegistryUpdater exec(ExecutionCommon exec) {
        this.exec = exec;
        return this;
    }

    /**
     * Both registry(...) and exec(...) must be called first, since a null field throws
     * NullPointerException here; other execution types get only the timestamp.
     */
    public void update() {

        if (exec.type().equals(ExecutionType.ExecutionDeposit)) {

            rgs.setBalance(safe(rgs.getBalance())
                    .add(safe(((ExecutionDeposit) exec).getFirstLegAmount())));

            // Designations T and O are tested separately, so a registry matching neither still
            // gains balance but no settled total.
            if (rgs.getRegistryDesignation().equals(RegistryDesignation.T.getKey())) {
                rgs.setSettledCredit(safe(rgs.getSettledCredit())
                        .add(safe(((ExecutionDeposit) exec).getFirstLegAmount())));
            }

            if (rgs.getRegistryDesignation().equals(RegistryDesignation.O.getKey())) {
                rgs.setSettledDebit(safe(rgs.getSettledDebit())
                        .add(safe(((ExecutionDeposit) exec).getFirstLegAmount())));
            }
            rgs.setValueDate(((ExecutionDeposit) exec).getFirstLegSettlementDate());
        } else if (exec.type().equals(ExecutionType.ExecutionFond)) {
            rgs.setBalance(safe(rgs.getBalance()).add(safe(((ExecutionFond) exec).getSettlementAmount())));
        }
        rgs.setUpdated(Instant.now());
    }

    /**
     * Null amounts count as zero, e.g. a null balance plus 100 gives 100.
     */
    private BigDecimal safe(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }
}
