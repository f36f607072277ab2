package ru.zennonia.classes.statics.data.company;

import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessEvent;

/**
 * One change of a ClearingMemberCategory: the event kept in Map_ClearingMemberCategoryHistory and the table CLEARING_MEMBER_CATEGORY_HISTORY.
 */
public class ClearingMemberCategoryHistory extends BusinessEvent<ClearingMemberCategory> {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;
}
