package ru.zennonia.classes.statics.data.registry;

import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessEvent;

/**
 * A change of a {@link TradingClearingRegistry}, kept in Map_TradingClearingRegistryHistory.
 */
public class TradingClearingRegistryHistory extends BusinessEvent<TradingClearingRegistry> {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;
}
