/*
 * Holds one numbered coupon period of a security, referenced by securityId, with its rate and its
 * start and end dates. Nothing here checks that the end date comes after the start date. Lombok
 * generates the accessors and toString.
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
 * A coupon period of a bond (table COUPON_PERIOD, Map_CouponPeriod).
 */
@Getter
@Setter
@ToString(callSuper = true)
public class CouponPeriod extends BusinessObject {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;

    private Long securityId;
    private BigDecimal couponRate;
    private Long number;
    private LocalDate periodStartDate;
    private LocalDate periodEndDate;
}
