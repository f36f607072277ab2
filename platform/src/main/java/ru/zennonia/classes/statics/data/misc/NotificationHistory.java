package ru.zennonia.classes.statics.data.misc;

import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessEvent;

/**
 * A change of a {@link Notification}, kept in Map_NotificationHistory.
 */
public class NotificationHistory extends BusinessEvent<Notification> {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;
}
