/*
 * Execution of the deposit market. To the common fields it adds two legs, each with its own
 * amount, settlement date and settlement code, plus a security code and a contract. It keeps the
 * inherited registry accessors as Lombok generates them.
 */
package ru.zennonia.classes.statics.data.execution;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import ru.tordenor.platform.classes.base.interfaces.ExecutionType;
import ru.zennonia.classes.ConstSerializable;

/**
 * An execution of the deposit market (table EXECUTION_DEPOSIT, Map_ExecutionDeposit).
 */
@Getter
@Setter
@ToString(callSuper = true)
public class ExecutionDeposit extends ExecutionCommon {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;

    private BigDecimal firstLegAmount;
    private BigDecimal secondLegAmount;
    private LocalDate firstLegSettlementDate;
    private LocalDate secondLegSettlementDate;
    private String firstLegSettlementCode;
    private String secondLegSettlementCode;
    private String securityCode;
    private String contract;

    @Override
    public ExecutionType type() {
        // Always this constant, whatever the field values.
        return ExecutionType.ExecutionDeposit;
    }
}
