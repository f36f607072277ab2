package ru.zennonia.classes.statics.data.execution;

import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessEvent;

/**
 * One change of a ExecutionCurrency: the event kept in Map_ExecutionCurrencyHistory and the table EXECUTION_CURRENCY_HISTORY.
 */
public class ExecutionCurrencyHistory extends BusinessEvent<ExecutionCurrency> {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;
}
