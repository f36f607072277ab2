/*
 * Holds the JSON body that creates a client code. The body links a company, a trading-clearing
 * registry, a money account, a depository account and a list of currency accounts, each by numeric
 * id, along with a code string and a status string. toRequest copies the seven fields into a new
 * ClientCodeNewRequest, and getActionType tags the action as NEW. There is no id field, because
 * the record does not exist yet.
 */
package ru.tordenor.clearing.backendapi.controller.request.cud.account;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import ru.tordenor.clearing.backendapi.domain.actions.IAction;
import ru.tordenor.clearing.platform.messaging.domain.ActionType;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.ClientCodeNewRequest;

public class ClientCodeNewAction implements IAction<ClientCodeNewRequest> {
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
     * Bound from a JSON array of numbers, such as [1234,5678] giving a two-element list. If the
     * array is absent the field stays null. toRequest passes this same list reference on to the
     * request setter.
     */
    @ApiModelProperty(value = "Список валютных счетов", example = "[1234,5678]")
    @JsonProperty
    private List<Long> currencyAccountList;

    @ApiModelProperty(value = "Наименование статуса", example = "ACTV")
    @JsonProperty
    private String status;

    @Override
    public ClientCodeNewRequest toRequest(){
        ClientCodeNewRequest req = new ClientCodeNewRequest();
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
     * Hidden so the getter is not listed as an input in the API model. The NEW value is fixed by
     * the class, not by the body.
     */
    @ApiModelProperty(hidden = true)
    @Override
    public ActionType getActionType() {
        return ActionType.NEW;
    }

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
