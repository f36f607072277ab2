package ru.zennonia.classes.statics.data.profile;

import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessEvent;

/**
 * A change of a {@link ProfileDocument}, kept in Map_ProfileDocumentHistory.
 */
public class ProfileDocumentHistory extends BusinessEvent<ProfileDocument> {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;
}
