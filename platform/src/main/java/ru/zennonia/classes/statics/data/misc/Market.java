/*
 * Holds a market's name, code, description, section, type and settlement currency, with the id of
 * its exchange, as mutable fields behind Lombok accessors.
 */
package ru.zennonia.classes.statics.data.misc;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessObject;

/**
 * A market (table MARKET, Map_Market).
 */
@Getter
@Setter
@ToString(callSuper = true)
public class Market extends BusinessObject {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;

    private String description;
    private Long exchangeId;
    private String name;
    private String code;
    private String settlementCurrency;
    private String section;
    private String marketType;
}
