/*
 * Holds the fields shared by CurrencyPairSecurity and MoneyMarketSecurity, which extend it, as
 * mutable properties; Lombok's toString includes the BusinessObject part.
 */
package ru.zennonia.classes.statics.data.security;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessObject;

/**
 * A security (table SECURITY, Map_Security).
 */
@Getter
@Setter
@ToString(callSuper = true)
public class Security extends BusinessObject {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;

    private String instrumentType;
    private Long issuerId;
    private String shortName;
    private String fullName;
    private String shortNameEng;
    private String fullNameEng;
    private String securitySymbol;
    /**
     * isin and uuid are plain Strings, and this class does not check their format.
     */
    private String isin;
    private String workflowStatus;
    private String uuid;
}
