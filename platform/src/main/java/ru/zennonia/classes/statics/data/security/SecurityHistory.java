package ru.zennonia.classes.statics.data.security;

import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessEvent;

/**
 * A change of a {@link Security}, kept in Map_SecurityHistory.
 */
public class SecurityHistory extends BusinessEvent<Security> {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;
}
