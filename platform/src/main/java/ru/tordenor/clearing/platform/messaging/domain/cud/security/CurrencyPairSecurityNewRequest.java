package ru.tordenor.clearing.platform.messaging.domain.cud.security;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;
import ru.tordenor.platform.classes.base.interfaces.WithInstrumentType;

/**
 * Payload of a NEW currency pair security; lot size, min step and precision go to its listing.
 */
@Getter
@Setter
public class CurrencyPairSecurityNewRequest implements Serializable, WithInstrumentType {

    private static final long serialVersionUID = 1L;

    private String instrumentType;
    private String securitySymbol;
    private String shortName;
    private String fullName;
    private Long currencyPairId;
    private BigDecimal baseUnitSize;
    private String settlementType;
    private String workflowStatus;
    private String clearingOrganization;
    private BigDecimal lotSize;
    private BigDecimal minStep;
    private BigDecimal precision;
}
