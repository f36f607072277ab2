package ru.zennonia.classes.statics.data.instrument.issue;

import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessEvent;

/**
 * One change of a EquitySecurity: the event kept in Map_EquitySecurityHistory and the table EQUITY_SECURITY_HISTORY.
 */
public class EquitySecurityHistory extends BusinessEvent<EquitySecurity> {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;
}
