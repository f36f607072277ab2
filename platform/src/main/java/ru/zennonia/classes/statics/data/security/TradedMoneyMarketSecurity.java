/*
 * Holds three mutable fields with Lombok getters, setters and a toString that includes the
 * BusinessObject part; unlike the security subclasses, it extends BusinessObject, not Security.
 */
package ru.zennonia.classes.statics.data.security;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessObject;

/**
 * A traded money market security (table TRADED_MONEY_MARKET_SECURITY, Map_TradedMoneyMarketSecurity).
 */
@Getter
@Setter
@ToString(callSuper = true)
public class TradedMoneyMarketSecurity extends BusinessObject {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;

    private Long securityId;
    private String shortName;
    private String securityCode;
}
