/*
 * Request body for updating existing settlement house properties. It has the same companyId and
 * currencyCode as the creation action, plus an id for the target record. toRequest copies all
 * three into a SettlementHousePropertyUpdateRequest, and getActionType reports UPDATE.
 */
package ru.tordenor.clearing.backendapi.controller.request.cud.company;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import ru.tordenor.clearing.backendapi.domain.actions.IAction;
import ru.tordenor.clearing.platform.messaging.domain.ActionType;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.SettlementHousePropertyUpdateRequest;

public class SettlementHousePropertiesUpdateAction implements IAction<SettlementHousePropertyUpdateRequest> {

    /**
     * Hidden from the documented model but still annotated for JSON binding; it is the only field
     * that sets this class apart from the creation action.
     */
    @ApiModelProperty(hidden = true)
    @JsonProperty
    private Long id;

    @ApiModelProperty(value = "Наименование компании", example = "1234")
    @JsonProperty
    Long companyId;

    @ApiModelProperty(value = "Код валюты", example = "RUB")
    @JsonProperty
    String currencyCode;

    /**
     * Copies id, companyId and currencyCode one to one. A null id is passed on unchanged rather
     * than rejected here.
     */
    @Override
    public SettlementHousePropertyUpdateRequest toRequest() {
        SettlementHousePropertyUpdateRequest result = new SettlementHousePropertyUpdateRequest();
        result.setId(id);
        result.setCompanyId(companyId);
        result.setCurrencyCode(currencyCode);
        return result;
    }

    /**
     * Fixed at UPDATE and hidden, so it never appears as an input field.
     */
    @Override
    @ApiModelProperty(hidden = true)
    public ActionType getActionType() {
        return ActionType.UPDATE;
    }

    /**
     * The getter is hidden too, so the generated model does not list id through its accessor
     * either.
     */
    @ApiModelProperty(hidden = true)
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

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }
}
