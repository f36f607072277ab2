package ru.zennonia.classes.statics.data.security;

import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessEvent;

/**
 * A change of a {@link CurrencyPairSecurity}, kept in Map_CurrencyPairSecurityHistory.
 */
public class CurrencyPairSecurityHistory extends BusinessEvent<CurrencyPairSecurity> {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;
}
