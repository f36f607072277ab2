/*
 * One account entry of a gateway TKR request. It carries company and trading identifiers, the TKR
 * and client codes, an enabled flag, a depo account and a list of money accounts.
 */
package ru.tordenor.clearing.platform.messaging.domain.cud.account;

import java.io.Serializable;
import java.util.List;

import ru.tordenor.clearing.platform.messaging.domain.cud.gateway.MoneyAccountMsgRequest;

import lombok.Getter;
import lombok.Setter;

/**
 * One account of a gateway TKR request.
 */
@Getter
@Setter
public class TkrAccount implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A String here, unlike the Long company ids of the other payloads.
     */
    private String companyId;
    private Long tradingCode;
    private String clientCode;
    private Boolean enabled;
    private String tkrCode;
    private String depoAccount;
    private List<MoneyAccountMsgRequest> moneyAccounts;
}
