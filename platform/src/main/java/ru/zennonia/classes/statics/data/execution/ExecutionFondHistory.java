package ru.zennonia.classes.statics.data.execution;

import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessEvent;

/**
 * One change of a ExecutionFond: the event kept in Map_ExecutionFondHistory and the table EXECUTION_FOND_HISTORY.
 */
public class ExecutionFondHistory extends BusinessEvent<ExecutionFond> {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;
}
