/*
 * Request body for creating settlement house properties for a company and currency. toRequest
 * copies the JSON-bound fields into a new SettlementHousePropertyNewRequest, and getActionType
 * marks the action as NEW. There is no id field, since the record does not exist yet.
 */
package ru.tordenor.clearing.backendapi.controller.request.cud.company;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import ru.tordenor.clearing.backendapi.domain.actions.IAction;
import ru.tordenor.clearing.platform.messaging.domain.ActionType;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.SettlementHousePropertyNewRequest;

public class SettlementHousePropertiesNewAction implements IAction<SettlementHousePropertyNewRequest> {

    @ApiModelProperty(value = "Наименование компании", example = "1234")
    @JsonProperty
    Long companyId;

    @ApiModelProperty(value = "Код валюты", example = "RUB")
    @JsonProperty
    String currencyCode;

    /**
     * Copies companyId and currencyCode as given, nulls included, into a new request object on
     * each call.
     */
    @Override
    public SettlementHousePropertyNewRequest toRequest() {
        SettlementHousePropertyNewRequest result = new SettlementHousePropertyNewRequest();
        result.setCompanyId(companyId);
        result.setCurrencyCode(currencyCode);
        return result;
    }

    /**
     * Fixed at NEW and hidden from the API model, so callers cannot choose the action type through
     * the body.
     */
    @Override
    @ApiModelProperty(hidden = true)
    public ActionType getActionType() {
        return ActionType.NEW;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }
}
