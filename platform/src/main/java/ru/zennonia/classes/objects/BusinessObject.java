package ru.zennonia.classes.objects;

import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.zennonia.classes.ConstSerializable;

/**
 * A business object kept in the data grid: an object whose changes are recorded as
 * {@link BusinessEvent}s.
 */
public abstract class BusinessObject extends TordenorObjectBase {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;
}
