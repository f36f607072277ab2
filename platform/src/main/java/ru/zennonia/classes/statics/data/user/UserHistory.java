package ru.zennonia.classes.statics.data.user;

import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessEvent;

/**
 * A change of a {@link User}, kept in Map_UserHistory.
 */
public class UserHistory extends BusinessEvent<User> {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;
}
