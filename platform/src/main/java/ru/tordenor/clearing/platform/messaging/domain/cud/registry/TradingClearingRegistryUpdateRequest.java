/*
 * Has the fields of TradingClearingRegistryNewRequest plus id, which picks the registry, and code,
 * which the NEW payload does not carry; Lombok supplies each accessor.
 */
package ru.tordenor.clearing.platform.messaging.domain.cud.registry;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * Payload of an UPDATE of a trading clearing registry.
 */
@Getter
@Setter
public class TradingClearingRegistryUpdateRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String code;
    private Long companyId;
    private Long moneyAccountId;
    private Long depoAccountId;
    private String status;
    private String tradingClearingRegistryType;
}
