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
 * An execution of the currency market (table EXECUTION_CURRENCY, Map_ExecutionCurrency).
 */
@Getter
@Setter
@ToString(callSuper = true)
public class ExecutionCurrency extends ExecutionCommon {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;

    private Instant exchangeExecutionMicroseconds;
    private LocalDate settlementDate;
    private String settlementCode;
    private String securityName;
    private Long partyTradingClearingRegistryId;
    private BigDecimal settlementAmount;
    private String currencyCode;
    private String settlementOrganization;

    @Override
    public ExecutionType type() {
        return ExecutionType.ExecutionCurrency;
    }

    /**
     * A currency execution keeps its trading clearing registry as partyTradingClearingRegistryId
     * (column PARTY_TRADING_CLEARING_REGISTRY_ID); the common name reads and writes that value.
     */
    @Override
    public Long getTradingClearingRegistryId() {
        return partyTradingClearingRegistryId;
    }

    @Override
    public void setTradingClearingRegistryId(Long tradingClearingRegistryId) {
        this.partyTradingClearingRegistryId = tradingClearingRegistryId;
    }
}
