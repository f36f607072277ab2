package ru.zennonia.classes.statics.data.company;

import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessEvent;

/**
 * One change of a SettlementHouseProperties: the event kept in Map_SettlementHousePropertiesHistory and the table SETTLEMENT_HOUSE_PROPERTIES_HISTORY.
 */
public class SettlementHousePropertiesHistory extends BusinessEvent<SettlementHouseProperties> {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;
}
