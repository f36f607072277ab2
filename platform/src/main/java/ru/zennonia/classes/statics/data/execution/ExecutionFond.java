/*
 * Execution of the securities market. It adds an exchange order id, a settlement amount, code and
 * date, a client code id, a comment and an exchangeExecutionMicroseconds Instant to the common
 * fields. Unlike the currency execution, it keeps the inherited registry accessors as Lombok
 * generates them.
 */
package ru.zennonia.classes.statics.data.execution;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import ru.tordenor.platform.classes.base.interfaces.ExecutionType;
import ru.zennonia.classes.ConstSerializable;

/**
 * An execution of the securities market (table EXECUTION_FOND, Map_ExecutionFond).
 */
@Getter
@Setter
@ToString(callSuper = true)
public class ExecutionFond extends ExecutionCommon {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;

    private Long exchangeOrderId;
    private BigDecimal settlementAmount;
    private String comment;
    private Long clientCodeId;
    private String settlementCode;
    private LocalDate settlementDate;
    private Instant exchangeExecutionMicroseconds;

    @Override
    public ExecutionType type() {
        return ExecutionType.ExecutionFond;
    }
}
