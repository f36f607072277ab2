package ru.tordenor.clearing.platform.messaging.domain.cud.registry;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * Payload of a NEW account of a trading clearing registry.
 */
@Getter
@Setter
public class TradingClearingRegistryListNewRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long tradingClearingRegistryId;
    private Long accountId;
    private List<Long> currencyAccountList;
    private String status;
}
