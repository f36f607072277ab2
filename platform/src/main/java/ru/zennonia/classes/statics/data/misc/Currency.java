/*
 * Holds a currency's country code and currency code as two mutable strings, with Lombok accessors
 * and a toString that includes the superclass fields.
 */
package ru.zennonia.classes.statics.data.misc;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessObject;

/**
 * A currency (table CURRENCY, Map_Currency).
 */
@Getter
@Setter
@ToString(callSuper = true)
public class Currency extends BusinessObject {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;

    private String countryCode;
    private String currencyCode;
}
