/*
 * Has the fields of CouponPeriodNewRequest plus id, which picks the period. The dates and the rate
 * are held as they are set, with no check on their order or range.
 */
package ru.tordenor.clearing.platform.messaging.domain.cud.securitites;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Getter;
import lombok.Setter;

/**
 * Payload of an UPDATE of a coupon period.
 */
@Getter
@Setter
public class CouponPeriodUpdateRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Long securityId;
    private Long number;
    private LocalDate periodStartDate;
    private LocalDate periodEndDate;
    private BigDecimal couponRate;
}
