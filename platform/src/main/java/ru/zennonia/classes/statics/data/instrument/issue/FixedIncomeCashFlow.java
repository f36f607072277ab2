/*
 * Holds one numbered payment of a security's cash flow, referenced by securityId, with its value
 * date, accrued coupon and nominal value as exact BigDecimals. Lombok generates the accessors and
 * toString.
 */
package ru.zennonia.classes.statics.data.instrument.issue;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessObject;

/**
 * A payment of a bond's cash flow (table FIXED_INCOME_CASH_FLOW, Map_FixedIncomeCashFlow).
 */
@Getter
@Setter
@ToString(callSuper = true)
public class FixedIncomeCashFlow extends BusinessObject {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;

    private Long securityId;
    private BigDecimal accruedCoupon;
    private BigDecimal nominalValue;
    private Long number;
    private LocalDate valueDate;
}
