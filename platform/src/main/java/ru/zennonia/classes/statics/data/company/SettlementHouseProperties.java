/*
 * Pairs a company, referenced by id, with one currency code. Lombok generates the accessors and a
 * toString that prints the inherited base fields too.
 */
package ru.zennonia.classes.statics.data.company;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessObject;

/**
 * A currency a settlement house settles (table SETTLEMENT_HOUSE_PROPERTIES, Map_SettlementHouseProperties).
 */
@Getter
@Setter
@ToString(callSuper = true)
public class SettlementHouseProperties extends BusinessObject {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;

    private Long companyId;
    private String currencyCode;
}
