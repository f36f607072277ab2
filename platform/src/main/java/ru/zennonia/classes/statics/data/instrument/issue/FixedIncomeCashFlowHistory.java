package ru.zennonia.classes.statics.data.instrument.issue;

import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessEvent;

/**
 * One change of a FixedIncomeCashFlow: the event kept in Map_FixedIncomeCashFlowHistory and the table FIXED_INCOME_CASH_FLOW_HISTORY.
 */
public class FixedIncomeCashFlowHistory extends BusinessEvent<FixedIncomeCashFlow> {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;
}
