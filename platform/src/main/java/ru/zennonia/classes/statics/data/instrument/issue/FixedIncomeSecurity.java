/*
 * Bond data layered on the Security base. It adds a bond type, maturity date, nominal values and
 * currency, coupon, coupon frequency and lot size. Like the share, it declares the symbol,
 * instrument-type and workflow-status interfaces, whose methods come from Security or the Lombok
 * accessors.
 */
package ru.zennonia.classes.statics.data.instrument.issue;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import ru.tordenor.platform.classes.base.interfaces.WithInstrumentType;
import ru.tordenor.platform.classes.base.interfaces.WithSecuritySymbol;
import ru.tordenor.platform.classes.base.interfaces.WithWorkflowStatus;
import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.statics.data.security.Security;

/**
 * A bond (table FIXED_INCOME_SECURITY with its SECURITY row, Map_FixedIncomeSecurity).
 */
@Getter
@Setter
@ToString(callSuper = true)
public class FixedIncomeSecurity extends Security implements WithSecuritySymbol, WithInstrumentType, WithWorkflowStatus {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;

    private Long securityId;
    private String bondType;
    private LocalDate maturityDate;
    private BigDecimal nominalForDate;
    private BigDecimal nominalValue;
    private String nominalCurrency;
    private BigDecimal coupon;
    /**
     * A boxed Long, so an unset frequency reads as null, not zero; callers doing arithmetic must
     * handle that.
     */
    private Long couponFrequency;
    private BigDecimal lotSize;
}
