/*
 * Carries the JSON body for changing an existing currency-pair security and converts it into a
 * CurrencyPairSecurityUpdateRequest. It holds the same nine descriptive fields as the creation
 * action and adds id, the only field that names the record to change. Jackson binds the fields,
 * toRequest copies them into a new message, and getActionType reports UPDATE.
 */
package ru.tordenor.clearing.backendapi.controller.request.cud.securities;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.math.BigDecimal;

import ru.tordenor.clearing.backendapi.domain.actions.IAction;
import ru.tordenor.clearing.platform.messaging.domain.ActionType;
import ru.tordenor.clearing.platform.messaging.domain.cud.security.CurrencyPairSecurityUpdateRequest;
import ru.tordenor.platform.classes.base.interfaces.WithId;

/**
 * Declares WithId instead of WithSecuritySymbol: the record is addressed by id, and securitySymbol
 * is just one more value carried along.
 */
public class CurrencyPairSecurityUpdateAction implements IAction<CurrencyPairSecurityUpdateRequest>, WithId {

    @ApiModelProperty(hidden = true)
    @JsonProperty
    public Long id;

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
     * BigDecimal keeps a lot amount such as 12.33 exact through binding and copying.
     */
    @ApiModelProperty(value = "Количество валюты лота", example = "12.33")
    @JsonProperty
    public BigDecimal baseUnitSize;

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
    public CurrencyPairSecurityUpdateRequest toRequest() {
        CurrencyPairSecurityUpdateRequest req = new CurrencyPairSecurityUpdateRequest();
        req.setId(getId());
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
        return ActionType.UPDATE;
    }

    /**
     * This accessor pair reads and writes the same field that Jackson fills, and toRequest reads
     * it through getId.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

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
