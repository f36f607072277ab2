package ru.zennonia.classes.statics.data.security;

import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessEvent;

/**
 * A change of a {@link MoneyMarketSecurity}, kept in Map_MoneyMarketSecurityHistory.
 */
public class MoneyMarketSecurityHistory extends BusinessEvent<MoneyMarketSecurity> {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;
}
