package ru.zennonia.classes.statics.data.account;

import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessEvent;

/**
 * One change of a Account: the event kept in Map_AccountHistory and the table ACCOUNT_HISTORY.
 */
public class AccountHistory extends BusinessEvent<Account> {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;
}
