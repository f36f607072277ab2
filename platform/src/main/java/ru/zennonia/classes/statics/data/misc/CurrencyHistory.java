package ru.zennonia.classes.statics.data.misc;

import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessEvent;

/**
 * A change of a {@link Currency}, kept in Map_CurrencyHistory.
 */
public class CurrencyHistory extends BusinessEvent<Currency> {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;
}
