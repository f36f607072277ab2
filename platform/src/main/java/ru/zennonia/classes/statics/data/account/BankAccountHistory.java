package ru.zennonia.classes.statics.data.account;

import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessEvent;

/**
 * One change of a BankAccount: the event kept in Map_BankAccountHistory and the table BANK_ACCOUNT_HISTORY.
 */
public class BankAccountHistory extends BusinessEvent<BankAccount> {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;
}
