package ru.zennonia.classes.statics.data.instrument.issue;

import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessEvent;

/**
 * One change of a CouponPeriod: the event kept in Map_CouponPeriodHistory and the table COUPON_PERIOD_HISTORY.
 */
public class CouponPeriodHistory extends BusinessEvent<CouponPeriod> {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;
}
