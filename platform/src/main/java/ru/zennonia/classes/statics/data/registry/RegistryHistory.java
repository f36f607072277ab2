package ru.zennonia.classes.statics.data.registry;

import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessEvent;

/**
 * A change of a {@link Registry}, kept in Map_RegistryHistory.
 */
public class RegistryHistory extends BusinessEvent<Registry> {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;
}
