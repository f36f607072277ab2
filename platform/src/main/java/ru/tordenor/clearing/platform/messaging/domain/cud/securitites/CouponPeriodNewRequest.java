/*
 * Gives a bond, by securityId, one numbered coupon period with start and end dates and a
 * BigDecimal rate. The bean holds the values as they are set, with no check on their order or
 * range.
 */
package ru.tordenor.clearing.platform.messaging.domain.cud.securitites;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Getter;
import lombok.Setter;

/**
 * Payload of a NEW coupon period of a bond.
 */
@Getter
@Setter
public class CouponPeriodNewRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long securityId;
    private Long number;
    private LocalDate periodStartDate;
    private LocalDate periodEndDate;
    private BigDecimal couponRate;
}
