package ru.zennonia.classes.statics.data.company;

import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessEvent;

/**
 * One change of a CompanySymbols: the event kept in Map_CompanySymbolsHistory and the table COMPANY_SYMBOLS_HISTORY.
 */
public class CompanySymbolsHistory extends BusinessEvent<CompanySymbols> {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;
}
