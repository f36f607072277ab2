package ru.tordenor.clearing.platform.messaging.domain.cud.securitites;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Getter;
import lombok.Setter;

/**
 * Payload of an UPDATE of a cash flow of a bond.
 */
@Getter
@Setter
public class FixedIncomeCashFlowUpdateRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String securitySymbol;
    private Long number;
    private LocalDate valueDate;
    private BigDecimal nominalValue;
    private BigDecimal accruedCoupon;
}
