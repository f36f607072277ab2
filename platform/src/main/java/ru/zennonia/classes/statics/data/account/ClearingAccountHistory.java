package ru.zennonia.classes.statics.data.account;

import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessEvent;

/**
 * One change of a ClearingAccount: the event kept in Map_ClearingAccountHistory and the table CLEARING_ACCOUNT_HISTORY.
 */
public class ClearingAccountHistory extends BusinessEvent<ClearingAccount> {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;
}
