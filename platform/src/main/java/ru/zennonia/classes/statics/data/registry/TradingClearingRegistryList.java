/*
 * Holds one account line of a registry as mutable fields, with Lombok getters, setters and a
 * toString that includes the BusinessObject part.
 */
package ru.zennonia.classes.statics.data.registry;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessObject;

/**
 * An account of a trading clearing registry (table TRADING_CLEARING_REGISTRY_LIST, Map_TradingClearingRegistryList).
 */
@Getter
@Setter
@ToString(callSuper = true)
public class TradingClearingRegistryList extends BusinessObject {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;

    /**
     * Id of the owning registry; a boxed Long, so it is null until set.
     */
    private Long tradingClearingRegistryId;
    private Long accountId;
    private String currency;
    private String status;
}
