package ru.zennonia.classes.statics.data.execution;

import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessEvent;

/**
 * One change of a ExecutionDeposit: the event kept in Map_ExecutionDepositHistory and the table EXECUTION_DEPOSIT_HISTORY.
 */
public class ExecutionDepositHistory extends BusinessEvent<ExecutionDeposit> {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;
}
