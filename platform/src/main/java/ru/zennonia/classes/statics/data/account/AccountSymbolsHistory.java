package ru.zennonia.classes.statics.data.account;

import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessEvent;

/**
 * One change of a AccountSymbols: the event kept in Map_AccountSymbolsHistory and the table ACCOUNT_SYMBOLS_HISTORY.
 */
public class AccountSymbolsHistory extends BusinessEvent<AccountSymbols> {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;
}
