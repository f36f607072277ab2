/*
 * Jackson data holder for one response element. It holds company, trading and client codes, the
 * element's own code and type, an account type name and a depository account. A list of money
 * accounts is read from the singular JSON key "money_account".
 */
package ru.tordenor.clearing.gatewayapi.controller.inbound.request.tkr.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class TkrElemResponse {
    @JsonProperty("company_id")
    private String companyId;
    @JsonProperty("trading_code")
    private Long tradingCode;
    @JsonProperty("client_code")
    private String clientCode;
    @JsonProperty("tkr_code")
    private String tkrCode;
    @JsonProperty("tkr_type")
    private String tkrType;
    @JsonProperty("account_type_name")
    private String accountTypeName;
    @JsonProperty("depo_account")
    private String depoAccount;
    @JsonProperty("money_account")
    private List<MoneyAccountResponse> moneyAccounts;

}
