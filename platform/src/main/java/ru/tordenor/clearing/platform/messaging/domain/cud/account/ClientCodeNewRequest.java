/*
 * Payload for a new client code. It links a company, a trading clearing registry and that code's
 * money, depo and currency accounts by their ids.
 */
package ru.tordenor.clearing.platform.messaging.domain.cud.account;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * New client code (trading clearing registry) of a company.
 */
@Getter
@Setter
public class ClientCodeNewRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long companyId;
    private String code;
    private Long tradingClearingRegistryId;
    private Long moneyAccountId;
    private Long depoAccountId;
    /**
     * Ids of currency accounts; null until set, and nothing here checks its size or contents.
     */
    private List<Long> currencyAccountList;
    private String status;
}
