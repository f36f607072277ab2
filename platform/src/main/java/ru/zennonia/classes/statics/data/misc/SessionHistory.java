package ru.zennonia.classes.statics.data.misc;

import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessEvent;

/**
 * A change of a {@link Session}, kept in Map_SessionHistory.
 */
public class SessionHistory extends BusinessEvent<Session> {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;
}
