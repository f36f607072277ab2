/*
 * Holds the JSON body that updates an existing client code. It carries the same seven fields as
 * the create action plus an id that picks the record to change. The id is hidden from the API
 * model, so it must be set through setId or the public field before toRequest. toRequest then
 * copies the id and all seven fields into a new ClientCodeUpdateRequest, and getActionType tags
 * the action as UPDATE. Every value is passed on without checks, so fields the client leaves out
 * arrive in the request as null.
 */
package ru.tordenor.clearing.backendapi.controller.request.cud.account;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import ru.tordenor.clearing.backendapi.domain.actions.IAction;
import ru.tordenor.clearing.platform.messaging.domain.ActionType;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.ClientCodeUpdateRequest;

public class ClientCodeUpdateAction implements IAction<ClientCodeUpdateRequest> {
    /**
     * Not shown to clients in the API model, yet public with a getter and setter so handling code
     * can assign it. A null id is copied into the request unchanged.
     */
    @ApiModelProperty(hidden = true)
    @JsonProperty
    public Long id;

    @ApiModelProperty(value = "Наименование компании", example = "1200")
    @JsonProperty
    private Long companyId;

    @ApiModelProperty(value = "Код клиента", example = "A301011111")
    @JsonProperty
    private String code;

    @ApiModelProperty(value = "Торгово-клиринговый регистр", example = "1234")
    @JsonProperty
    private Long tradingClearingRegistryId;

    @ApiModelProperty(value = "Номер денежного счета", example = "1234")
    @JsonProperty
    private Long moneyAccountId;

    @ApiModelProperty(value = "Номер депозитарного счета", example = "1234")
    @JsonProperty
    private Long depoAccountId;

    /**
     * Bound from a JSON array such as [1234,5678]. It is null when the array is left out of the
     * body. toRequest hands the same list reference to the request setter.
     */
    @ApiModelProperty(value = "Список валютных счетов", example = "[1234,5678]")
    @JsonProperty
    private List<Long> currencyAccountList;

    @ApiModelProperty(value = "Наименование статуса", example = "ACTV")
    @JsonProperty
    private String status;

    @Override
    public ClientCodeUpdateRequest toRequest(){
        ClientCodeUpdateRequest req = new ClientCodeUpdateRequest();
        // The id is copied first, and it is the only field the create counterpart does not have.
        req.setId(id);
        req.setCompanyId(companyId);
        req.setCode(code);
        req.setTradingClearingRegistryId(tradingClearingRegistryId);
        req.setMoneyAccountId(moneyAccountId);
        req.setDepoAccountId(depoAccountId);
        req.setCurrencyAccountList(currencyAccountList);
        req.setStatus(status);
        return req;
    }

    /**
     * Hidden so the getter is not listed as a client input. The UPDATE value is fixed by the
     * class.
     */
    @ApiModelProperty(hidden = true)
    @Override
    public ActionType getActionType() {
        return ActionType.UPDATE;
    }

    public Long getId() { return id; }

    public void setId(Long id) { this.id = id; }

    public Long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Long getTradingClearingRegistryId() {
        return tradingClearingRegistryId;
    }

    public void setTradingClearingRegistryId(Long tradingClearingRegistryId) {
        this.tradingClearingRegistryId = tradingClearingRegistryId;
    }

    public Long getMoneyAccountId() {
        return moneyAccountId;
    }

    public void setMoneyAccountId(Long moneyAccountId) {
        this.moneyAccountId = moneyAccountId;
    }

    public Long getDepoAccountId() {
        return depoAccountId;
    }

    public void setDepoAccountId(Long depoAccountId) {
        this.depoAccountId = depoAccountId;
    }

    public List<Long> getCurrencyAccountList() {
        return currencyAccountList;
    }

    public void setCurrencyAccountList(List<Long> currencyAccountList) {
        this.currencyAccountList = currencyAccountList;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
