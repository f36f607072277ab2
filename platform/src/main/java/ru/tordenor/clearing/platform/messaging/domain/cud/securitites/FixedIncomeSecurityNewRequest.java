/*
 * Carries a bond's identity (symbol, names also in English, ISIN, bond type, issuer id) and its
 * BigDecimal nominal terms with the nominal currency. It also holds the maturity date, coupon,
 * coupon frequency, lot size and statuses. The class declares no methods, so any abstract methods
 * of WithInstrumentType and WithSecuritySymbol are met by the Lombok accessors.
 */
package ru.tordenor.clearing.platform.messaging.domain.cud.securitites;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Getter;
import lombok.Setter;
import ru.tordenor.platform.classes.base.interfaces.WithInstrumentType;
import ru.tordenor.platform.classes.base.interfaces.WithSecuritySymbol;

/**
 * Payload of a NEW bond.
 */
@Getter
@Setter
public class FixedIncomeSecurityNewRequest implements Serializable, WithInstrumentType, WithSecuritySymbol {

    private static final long serialVersionUID = 1L;

    private String securitySymbol;
    private String shortName;
    private String fullName;
    private String isin;
    private String bondType;
    private BigDecimal lotSize;
    private BigDecimal nominalForDate;
    private BigDecimal nominalValue;
    private String nominalCurrency;
    private LocalDate maturityDate;
    private BigDecimal coupon;
    private Long couponFrequency;
    private Long issuerId;
    private String shortNameEng;
    private String fullNameEng;
    private String workflowStatus;
    private String instrumentType;
}
