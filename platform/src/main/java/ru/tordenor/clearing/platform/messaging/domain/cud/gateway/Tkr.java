package ru.tordenor.clearing.platform.messaging.domain.cud.gateway;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import lombok.Getter;
import lombok.Setter;

/**
 * A trading clearing registry (TKR) as it is sent to the gateway; companyId is the company UUID
 * symbol. Its JSON keys are the gateway's (tkr_code, money_account, ...).
 */
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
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
    @JsonProperty("money_account")
    private List<MoneyAccountMsgResponse> moneyAccounts = new ArrayList<>();
    private String errorMessage;
}
