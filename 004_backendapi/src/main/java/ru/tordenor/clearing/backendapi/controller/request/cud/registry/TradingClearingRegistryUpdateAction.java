/*
 * Carries the JSON body for updating a trading-clearing registry record and converts it into the
 * messaging-layer TradingClearingRegistryUpdateRequest. Jackson fills the six fields, toRequest
 * copies each one across under the same name, and getActionType reports UPDATE for it.
 */
package ru.tordenor.clearing.backendapi.controller.request.cud.registry;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import ru.tordenor.clearing.backendapi.domain.actions.IAction;
import ru.tordenor.clearing.platform.messaging.domain.ActionType;
import ru.tordenor.clearing.platform.messaging.domain.cud.registry.TradingClearingRegistryUpdateRequest;

public class TradingClearingRegistryUpdateAction implements IAction<TradingClearingRegistryUpdateRequest> {

    @io.swagger.annotations.ApiModelProperty(hidden = true)
    @JsonProperty
    public Long id;

    @io.swagger.annotations.ApiModelProperty(value = "Наименование компании", example = "123")
    @JsonProperty
    public Long companyId;

    @io.swagger.annotations.ApiModelProperty(value = "Код торгово-клирингового регистра", example = "123")
    @JsonProperty
    public String  code;

    @io.swagger.annotations.ApiModelProperty(value = "Номер денежного счета", example = "123")
    @JsonProperty
    public Long moneyAccountId;

    @io.swagger.annotations.ApiModelProperty(value = "Номер депозитарного счета", example = "123")
    @JsonProperty
    public Long depoAccountId;

    @io.swagger.annotations.ApiModelProperty(value = "Наименование статуса", example = "ACTV")
    @JsonProperty
    private String status;

    @Override
    public TradingClearingRegistryUpdateRequest toRequest() {
        TradingClearingRegistryUpdateRequest req = new TradingClearingRegistryUpdateRequest();
        req.setId(id);
        req.setCompanyId(companyId);
        req.setCode(code);
        req.setMoneyAccountId(moneyAccountId);
        req.setDepoAccountId(depoAccountId);
        req.setStatus(status);
        return req;
    }

    /**
     * Hidden so the action type is not listed as a body property in the Swagger model; the value
     * is fixed and does not depend on any field.
     */
    @io.swagger.annotations.ApiModelProperty(hidden = true)
    @Override
    public ActionType getActionType() {
        return ActionType.UPDATE;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
