package ru.tordenor.clearing.platform.messaging.domain.cud.registry;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * Payload of an UPDATE of an account of a trading clearing registry.
 */
@Getter
@Setter
public class TradingClearingRegistryListUpdateRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Long tradingClearingRegistryId;
    private List<Long> currencyAccountList;
    private String status;
}
