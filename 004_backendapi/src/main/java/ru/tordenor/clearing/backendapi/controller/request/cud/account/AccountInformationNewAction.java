/*
 * Holds the JSON body for creating an information account and turns it into an
 * InformationAccountNewRequest for the messaging layer. Jackson fills the five @JsonProperty
 * fields. toRequest copies them one-to-one, and getActionType tags the action as NEW. currency is
 * a public field without an accessor pair, so code reads and writes it directly.
 */
package ru.tordenor.clearing.backendapi.controller.request.cud.account;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import ru.tordenor.clearing.backendapi.domain.actions.IAction;
import ru.tordenor.clearing.platform.messaging.domain.ActionType;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.InformationAccountNewRequest;

public class AccountInformationNewAction implements IAction<InformationAccountNewRequest> {

    @ApiModelProperty(value = "Наименование компании", example = "1200")
    @JsonProperty
    private Long companyId;

    @ApiModelProperty(value = "Номер счета", example = "A30101111111111111776")
    @JsonProperty
    private String account;

    @ApiModelProperty(value = "Наименование статуса", example = "ACTV")
    @JsonProperty
    private String status;

    @ApiModelProperty(value = "Код валюты", example = "RUB")
    @JsonProperty
    public String currency;

    @ApiModelProperty(value = "Наименование типа счета", example = "INFO")
    @JsonProperty
    private String accountType;

    /**
     * Values are copied without any checks; a field absent from the JSON reaches the request as
     * null.
     */
    @Override
    public InformationAccountNewRequest toRequest() {
        InformationAccountNewRequest req = new InformationAccountNewRequest();
        req.setCompanyId(companyId);
        req.setAccount(account);
        req.setCurrency(currency);
        req.setStatus(status);
        req.setAccountType(accountType);
        return req;
    }

    /**
     * The hidden flag keeps this derived value out of the documented request model, since clients
     * never send it.
     */
    @Override
    @ApiModelProperty(hidden = true)
    public ActionType getActionType() {
        // The value is constant, so every instance is tagged NEW whatever its contents.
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
}
