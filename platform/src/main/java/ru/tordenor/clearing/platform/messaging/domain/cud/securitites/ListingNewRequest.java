/*
 * Lists a security, by securityId, on a market with its lot size, trading currency, symbol code
 * and name, minimum step and precision. SecurityFondGatewayRequest carries a list of these.
 */
package ru.tordenor.clearing.platform.messaging.domain.cud.securitites;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;

/**
 * Payload of a NEW listing of a security on a market.
 */
@Getter
@Setter
public class ListingNewRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long securityId;
    private String market;
    private BigDecimal lotSize;
    private String tradingCurrency;
    private String workflowStatus;
    private String symbolCode;
    private String symbolName;
    private BigDecimal minStep;
    private BigDecimal precision;
}
