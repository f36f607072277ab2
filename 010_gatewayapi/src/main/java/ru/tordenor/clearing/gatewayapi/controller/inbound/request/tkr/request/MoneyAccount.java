/*
 * One money account inside the money_account array of InfoAccount. It holds a currency code, an
 * account number, an eks_account value and a status, all as plain strings mapped from snake_case
 * keys.
 */
package ru.tordenor.clearing.gatewayapi.controller.inbound.request.tkr.request;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MoneyAccount {

    @JsonProperty("curr_code")
    private String currCode;
    @JsonProperty("account")
    private String account;
    @JsonProperty("eks_account")
    private String eksAccount;
    /**
     * Kept as free text: no set of allowed status values is checked here, so any string the JSON
     * sends is stored.
     */
    @JsonProperty("status")
    private String status;

    public String getCurrCode() {
        return currCode;
    }

    public void setCurrCode(String currCode) {
        this.currCode = currCode;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getEksAccount() {
        return eksAccount;
    }

    public void setEksAccount(String eksAccount) {
        this.eksAccount = eksAccount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
