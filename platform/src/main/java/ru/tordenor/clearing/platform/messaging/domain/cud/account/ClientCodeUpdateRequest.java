package ru.tordenor.clearing.platform.messaging.domain.cud.account;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * Change of a client code.
 */
@Getter
@Setter
public class ClientCodeUpdateRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Long companyId;
    private String code;
    private Long tradingClearingRegistryId;
    private Long moneyAccountId;
    private Long depoAccountId;
    private List<Long> currencyAccountList;
    private String status;
}
