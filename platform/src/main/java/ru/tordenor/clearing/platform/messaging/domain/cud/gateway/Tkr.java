package ru.tordenor.clearing.platform.messaging.domain.cud.gateway;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * A trading clearing registry (TKR) as it is sent to the gateway; companyId is the company UUID
 * symbol.
 */
@Getter
@Setter
public class Tkr implements Serializable {

    private static final long serialVersionUID = 1L;

    private String tkrCode;
    private String tkrType;
    private String companyId;
    private Long tradingCode;
    private String clientCode;
    private String accountTypeName;
    private String depoAccount;
    private Boolean active;
    private List<MoneyAccountMsgResponse> moneyAccounts = new ArrayList<>();
    private String errorMessage;
}
