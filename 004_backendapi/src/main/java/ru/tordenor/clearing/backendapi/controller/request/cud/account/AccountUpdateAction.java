/*
 * Binds the JSON body of an account change and turns it into a CorrespondentAccountUpdateRequest.
 * toRequest copies id, companyId, account, status, accountType and currency unchanged.
 * getActionType reports UPDATE whatever the fields hold, so the caller can route the request
 * without inspecting it.
 */
package ru.tordenor.clearing.backendapi.controller.request.cud.account;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import ru.tordenor.clearing.backendapi.domain.actions.IAction;
import ru.tordenor.clearing.platform.messaging.domain.ActionType;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.CorrespondentAccountUpdateRequest;

/**
 * Запрос на изменение счета
 */
public class AccountUpdateAction implements IAction<CorrespondentAccountUpdateRequest> {

    /**
     * Hidden from the Swagger model but still read from JSON when present. The field is also
     * public and has a setter, so code outside the binding can set it before toRequest copies it.
     */
    @ApiModelProperty(hidden = true)
    @JsonProperty
    public Long id;

    /**
     * Holds a numeric identifier rather than text, as the example 1200 shows.
     */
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

    @Override
    public CorrespondentAccountUpdateRequest toRequest() {
        // Builds a new request on each call. Fields are copied as they stand, so a null in the
        // body stays null in the request, and nothing is checked here.
        CorrespondentAccountUpdateRequest req = new CorrespondentAccountUpdateRequest();
        req.setId(id);
        req.setCompanyId(companyId);
        req.setAccount(account);
        req.setStatus(status);
        req.setAccountType(accountType);
        req.setCurrency(currency);
        return req;
    }

    @Override
    @ApiModelProperty(hidden = true)
    public ActionType getActionType() {
        // The value is fixed and does not depend on the field values.
        return ActionType.UPDATE;
    }

    public Long getId() { return id; }

    public void setId(Long id) { this.id = id; }

    public Long getCompanyId() { return companyId; }

    public void setCompanyId(Long companyId) { this.companyId = companyId; }

    public String getAccount() { return account; }

    public void setAccount(String account) { this.account = account; }

    public String getStatus() { return status; }

    public void setStatus(String status) { this.status = status; }

    public String getAccountType() { return accountType; }

    public void setAccountType(String accountType) { this.accountType = accountType; }

    public String getCurrency() { return currency; }

    public void setCurrency(String currency) { this.currency = currency; }
}
