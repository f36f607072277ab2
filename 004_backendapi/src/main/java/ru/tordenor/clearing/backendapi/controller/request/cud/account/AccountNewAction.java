/*
 * Models the JSON body for creating an account and converts it into an AccountNewRequest. Jackson
 * populates the five annotated fields, and toRequest copies each into the request without checks.
 * getActionType always reports NEW. The fields match AccountInformationNewAction's, but the
 * documented accountType example here is "CLRN" rather than "INFO".
 */
package ru.tordenor.clearing.backendapi.controller.request.cud.account;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import ru.tordenor.clearing.backendapi.domain.actions.IAction;
import ru.tordenor.clearing.platform.messaging.domain.ActionType;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.AccountNewRequest;

/**
 * Запрос на добавление нового счета
 */
public class AccountNewAction implements IAction<AccountNewRequest> {

    @ApiModelProperty(value = "Наименование компании", example = "1200")
    @JsonProperty
    private Long companyId;

    @ApiModelProperty(value = "Номер счета", example = "A30101111111111111776")
    @JsonProperty
    private String account;

    @ApiModelProperty(value = "Наименование статуса", example = "ACTV")
    @JsonProperty
    private String status;

    @ApiModelProperty(value = "Наименование типа счета", example = "CLRN")
    @JsonProperty
    private String accountType;

    @ApiModelProperty(value = "Код валюты", example = "RUB")
    @JsonProperty
    private String currency;

    /**
     * Each field is copied as is, so any null from the body reaches the AccountNewRequest
     * unchanged.
     */
    @Override
    public AccountNewRequest toRequest() {
        AccountNewRequest req = new AccountNewRequest();
        req.setCompanyId(companyId);
        req.setAccount(account);
        req.setStatus(status);
        req.setAccountType(accountType);
        req.setCurrency(currency);
        return req;
    }

    /**
     * Hidden from the documented model because it is derived, not read from the client.
     */
    @Override
    @ApiModelProperty(hidden = true)
    public ActionType getActionType() {
        // The value is fixed, so this action always reports NEW.
        return ActionType.NEW;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * Jackson can bind currency through this setter as well as through the annotated field.
     */
    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
