package ru.zennonia.classes.statics.data.registry;

import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessEvent;

/**
 * A change of a {@link TradingClearingRegistryList}, kept in Map_TradingClearingRegistryListHistory.
 */
public class TradingClearingRegistryListHistory extends BusinessEvent<TradingClearingRegistryList> {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;
}
