package ru.zennonia.classes.statics.data.company;

import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessEvent;

/**
 * One change of a Company: the event kept in Map_CompanyHistory and the table COMPANY_HISTORY.
 */
public class CompanyHistory extends BusinessEvent<Company> {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;
}
