/*
 * Holds one registry row as mutable fields; Lombok makes a getter and setter for each field and a
 * toString that prints the BusinessObject fields first.
 */
package ru.zennonia.classes.statics.data.registry;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessObject;

/**
 * A trading clearing registry of a company (table TRADING_CLEARING_REGISTRY, Map_TradingClearingRegistry).
 */
@Getter
@Setter
@ToString(callSuper = true)
public class TradingClearingRegistry extends BusinessObject {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;

    private Long companyId;
    private String code;
    /**
     * The id fields are boxed Long values, so each stays null until its setter is called.
     */
    private Long moneyAccountId;
    private Long depoAccountId;
    private String tradingClearingRegistryType;
    private String tradingClearingRegistryLevel;
    private String tradingClearingRegistryPurpose;
    private String status;
}
