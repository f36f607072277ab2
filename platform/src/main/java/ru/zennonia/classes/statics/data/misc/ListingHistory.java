package ru.zennonia.classes.statics.data.misc;

import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessEvent;

/**
 * A change of a {@link Listing}, kept in Map_ListingHistory.
 */
public class ListingHistory extends BusinessEvent<Listing> {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;
}
