package ru.zennonia.classes.statics.data.account;

import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessEvent;

/**
 * One change of a InformationAccount: the event kept in Map_InformationAccountHistory and the table INFORMATION_ACCOUNT_HISTORY.
 */
public class InformationAccountHistory extends BusinessEvent<InformationAccount> {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;
}
