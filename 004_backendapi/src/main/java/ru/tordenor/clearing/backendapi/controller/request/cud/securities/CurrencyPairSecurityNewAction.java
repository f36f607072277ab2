/*
 * Carries the JSON body for creating a currency-pair security and turns it into a
 * CurrencyPairSecurityNewRequest for the messaging layer. Jackson fills the public fields, or the
 * setters that target the same properties, and the Swagger annotations describe each field for the
 * API docs. A caller then uses toRequest to build the outgoing message and getActionType to learn
 * that it is a creation. The object holds no other state, so toRequest can run at any time after
 * binding, and each call yields a fresh request.
 */
package ru.tordenor.clearing.backendapi.controller.request.cud.securities;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.math.BigDecimal;

import ru.tordenor.clearing.backendapi.domain.actions.IAction;
import ru.tordenor.clearing.platform.messaging.domain.ActionType;
import ru.tordenor.clearing.platform.messaging.domain.cud.security.CurrencyPairSecurityNewRequest;
import ru.tordenor.platform.classes.base.interfaces.WithSecuritySymbol;

/**
 * Implements the action contract, typed by the request that toRequest returns, together with
 * WithSecuritySymbol; unlike the update action, it has no id field.
 */
public class CurrencyPairSecurityNewAction implements IAction<CurrencyPairSecurityNewRequest>, WithSecuritySymbol {

    @ApiModelProperty(value = "Наименование типа инструмента", example = "CDE")
    @JsonProperty
    public String instrumentType;

    @ApiModelProperty(value = "Код инструмента", example = "CDE")
    @JsonProperty
    public String securitySymbol;

    @ApiModelProperty(value = "Краткое наименование инструмента", example = "NAME")
    @JsonProperty
    public String shortName;

    @ApiModelProperty(value = "Полное наименование инструмента", example = "NAME of NAME")
    @JsonProperty
    public String fullName;

    @ApiModelProperty(value = "Валютная пара", example = "1234")
    @JsonProperty
    public Long currencyPairId;

    /**
     * Kept as BigDecimal so that a value such as 12.33 reaches the request as an exact decimal,
     * with no binary floating-point rounding.
     */
    @ApiModelProperty(value = "Количество валюты лота", example = "12.33")
    @JsonProperty
    public BigDecimal baseUnitSize;

    /**
     * Both settlementType and workflowStatus are free strings; no value check happens here, so
     * whatever text arrives is forwarded unchanged.
     */
    @ApiModelProperty(value = "Наименование статуса", example = "CDE")
    @JsonProperty
    public String settlementType;

    @ApiModelProperty(value = "Наименование статуса", example = "CDE")
    @JsonProperty
    public String workflowStatus;

    @ApiModelProperty(value = "Наименование клиринговой организации", example = "NAME")
    @JsonProperty
    public String clearingOrganization;


    @Override
    public CurrencyPairSecurityNewRequest toRequest() {
        CurrencyPairSecurityNewRequest req = new CurrencyPairSecurityNewRequest();
        req.setInstrumentType(getInstrumentType());
        req.setSecuritySymbol(getSecuritySymbol());
        req.setShortName(getShortName());
        req.setFullName(getFullName());
        req.setCurrencyPairId(getCurrencyPairId());
        req.setBaseUnitSize(getBaseUnitSize());
        req.setSettlementType(getSettlementType());
        req.setWorkflowStatus(getWorkflowStatus());
        req.setClearingOrganization(getClearingOrganization());
        return req;
    }

    @Override
    @ApiModelProperty(hidden = true)
    public ActionType getActionType() {
        // Always NEW, whatever the field values; the update action returns UPDATE for the same
        // fields plus an id.
        return ActionType.NEW;
    }

    /**
     * toRequest reads these getters rather than the fields, so changing a getter also changes the
     * outgoing request.
     */
    public String getInstrumentType() {
        return instrumentType;
    }

    public void setInstrumentType(String instrumentType) {
        this.instrumentType = instrumentType;
    }

    public String getSecuritySymbol() {
        return securitySymbol;
    }

    public void setSecuritySymbol(String securitySymbol) {
        this.securitySymbol = securitySymbol;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public Long getCurrencyPairId() {
        return currencyPairId;
    }

    public void setCurrencyPairId(Long currencyPairId) {
        this.currencyPairId = currencyPairId;
    }

    public BigDecimal getBaseUnitSize() {
        return baseUnitSize;
    }

    public void setBaseUnitSize(BigDecimal baseUnitSize) {
        this.baseUnitSize = baseUnitSize;
    }

    public String getSettlementType() {
        return settlementType;
    }

    public void setSettlementType(String settlementType) {
        this.settlementType = settlementType;
    }

    public String getWorkflowStatus() {
        return workflowStatus;
    }

    public void setWorkflowStatus(String workflowStatus) {
        this.workflowStatus = workflowStatus;
    }

    public String getClearingOrganization() {
        return clearingOrganization;
    }

    public void setClearingOrganization(String clearingOrganization) {
        this.clearingOrganization = clearingOrganization;
    }
}
