package ru.zennonia.classes.statics.data.user;

import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessEvent;

/**
 * A change of a {@link UserConnect}, kept in Map_UserConnectHistory.
 */
public class UserConnectHistory extends BusinessEvent<UserConnect> {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;
}
