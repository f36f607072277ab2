package ru.zennonia.classes.statics.data.account;

import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessEvent;

/**
 * One change of a ClientCode: the event kept in Map_ClientCodeHistory and the table CLIENT_CODE_HISTORY.
 */
public class ClientCodeHistory extends BusinessEvent<ClientCode> {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;
}
