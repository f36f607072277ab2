/*
 * One asset operation: entity and session ids, amount and quantity, security symbol, trading and
 * other codes, and a direction string.
 */
package ru.tordenor.clearing.platform.messaging.domain.cud.clearing;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;

/**
 * One asset operation to confirm at the gateway.
 */
@Getter
@Setter
public class AssetOperationRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long entityId;
    private Long sessionId;
    /**
     * BigDecimal keeps the amount and quantity exact, with no binary rounding.
     */
    private BigDecimal amount;
    private BigDecimal quantity;
    private String securitySymbol;
    private String tradingCode;
    private String code;
    private String direction;
}
