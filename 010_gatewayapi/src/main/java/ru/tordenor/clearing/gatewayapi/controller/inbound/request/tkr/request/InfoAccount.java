/*
 * JSON model of one client account entry in a TKR request: client and company identifiers, a
 * trading code, an enabled flag, a depository account and a list of money accounts. Jackson maps
 * each snake_case key to its field. No defaults are set, so any absent key leaves its field null.
 */
package ru.tordenor.clearing.gatewayapi.controller.inbound.request.tkr.request;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class InfoAccount {

    @JsonProperty("type_operation_client")
    private String typeOperationClient;
    @JsonProperty("company_id")
    private String companyId;
    /**
     * Read as a Long here, while TkrError reads the same trading_code key as an Integer.
     */
    @JsonProperty("trading_code")
    private Long tradingCode;
    @JsonProperty("client_code")
    private String clientCode;
    /**
     * This is a boxed Boolean, so an absent enabled key gives null rather than false.
     */
    @JsonProperty("enabled")
    private Boolean enabled;
    @JsonProperty("tkr_code")
    private String tkrCode;
    @JsonProperty("depo_account")
    private String depoAccount;
    /**
     * The singular key money_account holds a JSON array, and each element becomes a MoneyAccount.
     * The setter stores the given list without copying it.
     */
    @JsonProperty("money_account")
    private List<MoneyAccount> moneyAccounts;

    public String getTypeOperationClient() {
        return typeOperationClient;
    }

    public void setTypeOperationClient(String typeOperationClient) {
        this.typeOperationClient = typeOperationClient;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public Long getTradingCode() {
        return tradingCode;
    }

    public void setTradingCode(Long tradingCode) {
        this.tradingCode = tradingCode;
    }

    public String getClientCode() {
        return clientCode;
    }

    public void setClientCode(String clientCode) {
        this.clientCode = clientCode;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public String getTkrCode() {
        return tkrCode;
    }

    public void setTkrCode(String tkrCode) {
        this.tkrCode = tkrCode;
    }

    public String getDepoAccount() {
        return depoAccount;
    }

    public void setDepoAccount(String depoAccount) {
        this.depoAccount = depoAccount;
    }

    public List<MoneyAccount> getMoneyAccounts() {
        return moneyAccounts;
    }

    public void setMoneyAccounts(List<MoneyAccount> moneyAccounts) {
        this.moneyAccounts = moneyAccounts;
    }
}
