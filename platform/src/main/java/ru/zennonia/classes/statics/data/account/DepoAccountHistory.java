package ru.zennonia.classes.statics.data.account;

import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessEvent;

/**
 * One change of a DepoAccount: the event kept in Map_DepoAccountHistory and the table DEPO_ACCOUNT_HISTORY.
 */
public class DepoAccountHistory extends BusinessEvent<DepoAccount> {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;
}
