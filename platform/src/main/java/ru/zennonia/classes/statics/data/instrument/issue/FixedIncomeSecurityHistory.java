package ru.zennonia.classes.statics.data.instrument.issue;

import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessEvent;

/**
 * One change of a FixedIncomeSecurity: the event kept in Map_FixedIncomeSecurityHistory and the table FIXED_INCOME_SECURITY_HISTORY.
 */
public class FixedIncomeSecurityHistory extends BusinessEvent<FixedIncomeSecurity> {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;
}
