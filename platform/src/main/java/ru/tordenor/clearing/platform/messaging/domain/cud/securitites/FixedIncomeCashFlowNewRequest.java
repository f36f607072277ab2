package ru.tordenor.clearing.platform.messaging.domain.cud.securitites;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Getter;
import lombok.Setter;

/**
 * Payload of a NEW cash flow of a bond; securitySymbol names the bond.
 */
@Getter
@Setter
public class FixedIncomeCashFlowNewRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private String securitySymbol;
    private Long number;
    private LocalDate valueDate;
    private BigDecimal nominalValue;
    private BigDecimal accruedCoupon;
}
