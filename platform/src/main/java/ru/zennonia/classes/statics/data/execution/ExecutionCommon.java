/*
 * Abstract base holding the fields every execution shares: exchange ids and times, trading and
 * clearing dates, registry references, price, lots, quantity, side, settlement currency and
 * counterparty data. Market subclasses add only their own fields. Each subclass must implement
 * type(). Lombok generates public non-final accessors, so a subclass can override one; the
 * currency execution maps the registry id onto its own field this way.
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
import ru.zennonia.classes.objects.BusinessObject;

/**
 * What the executions (deals) of the currency, securities and deposit markets have in common.
 */
@Getter
@Setter
@ToString(callSuper = true)
public abstract class ExecutionCommon extends BusinessObject {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;

    private Long exchangeExecutionId;
    private Instant exchangeExecutionTime;
    private LocalDate tradingDate;
    /**
     * Subclasses may redirect this field's accessor pair, so read and write it through getter and
     * setter, not the field.
     */
    private Long tradingClearingRegistryId;
    private String partyTradingClearingRegistry;
    private String counterPartyTradingClearingRegistry;
    private String market;
    private BigDecimal price;
    private BigDecimal lots;
    private BigDecimal quantity;
    private BigDecimal interestAmount;
    private String side;
    private String settlementCurrency;
    private Long companyId;
    private Long duration;
    private String securityFullName;
    private String securitySymbol;
    private Long securityId;
    private Long counterPartyId;
    private String coverageStatus;
    private Long sessionId;
    private LocalDate clearingDate;
    private Long counterPartyTradingClearingRegistryId;

    /**
     * The kind of this execution, so that callers branch without instanceof.
     */
    public abstract ExecutionType type();
}
