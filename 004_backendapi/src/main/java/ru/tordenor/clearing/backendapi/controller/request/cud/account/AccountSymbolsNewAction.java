/*
 * Carries the JSON body that adds a symbol value to an existing account and maps it into an
 * AccountSymbolsNewRequest. The two fields are copied one-to-one by toRequest, and getActionType
 * always answers NEW.
 */
package ru.tordenor.clearing.backendapi.controller.request.cud.account;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import ru.tordenor.clearing.backendapi.domain.actions.IAction;
import ru.tordenor.clearing.platform.messaging.domain.ActionType;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.AccountSymbolsNewRequest;

public class AccountSymbolsNewAction implements IAction<AccountSymbolsNewRequest> {

    @ApiModelProperty(value = "Номер счета", example = "1200")
    @JsonProperty
    private Long accountId;

    @ApiModelProperty(value = "Значение реквизита", example = "ABCD")
    @JsonProperty
    private String accountSymbolValue;

    /**
     * Values are copied without validation, so a null accountId or symbol value passes straight
     * into the request.
     */
    @Override
    public AccountSymbolsNewRequest toRequest() {
        AccountSymbolsNewRequest req = new AccountSymbolsNewRequest();
        req.setAccountId(accountId);
        req.setAccountSymbolValue(accountSymbolValue);
        return req;
    }

    @Override
    @ApiModelProperty(hidden = true)
    public ActionType getActionType() {
        // The value is constant, so every instance is tagged NEW.
        return ActionType.NEW;
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public String getAccountSymbolValue() {
        return accountSymbolValue;
    }

    public void setAccountSymbolValue(String accountSymbolValue) {
        this.accountSymbolValue = accountSymbolValue;
    }
}
