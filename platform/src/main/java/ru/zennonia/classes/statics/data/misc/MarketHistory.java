package ru.zennonia.classes.statics.data.misc;

import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessEvent;

/**
 * A change of a {@link Market}, kept in Map_MarketHistory.
 */
public class MarketHistory extends BusinessEvent<Market> {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;
}
