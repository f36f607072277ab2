/*
 * Carries the JSON body for creating a money-market security and converts it into a platform
 * creation request. Jackson binds the public fields, and the Swagger annotations document them.
 * toRequest copies each of the 17 fields into a new MoneyMarketSecurityNewRequest, and
 * getActionType marks that request as NEW. The class has no id field, so the request receives none
 * from here. Values are neither checked nor converted, and nulls pass straight through.
 */
package ru.tordenor.clearing.backendapi.controller.request.cud.securities;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import io.swagger.annotations.ApiModelProperty;

import java.math.BigDecimal;
import java.time.LocalDate;

import ru.tordenor.clearing.backendapi.domain.actions.IAction;
import ru.tordenor.clearing.platform.messaging.domain.ActionType;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.MoneyMarketSecurityNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.json.deserialize.LocalDateDeserializer;
import ru.tordenor.platform.classes.base.interfaces.WithSecuritySymbol;

/**
 * Binding IAction to MoneyMarketSecurityNewRequest fixes the return type of toRequest to that
 * request class.
 */
public class MoneyMarketSecurityNewAction implements IAction<MoneyMarketSecurityNewRequest>, WithSecuritySymbol {
    @ApiModelProperty(value = "Код инструмента", example = "CDE")
    @JsonProperty
    public String securitySymbol;

    @ApiModelProperty(value = "Краткое наименование инструмента", example = "NAME")
    @JsonProperty
    public String shortName;

    @ApiModelProperty(value = "Полное наименование инструмента", example = "NAME A")
    @JsonProperty
    public String fullName;

    @ApiModelProperty(value = "Нотация наименования инструмента", example = "NOTE")
    @JsonProperty
    public String convention;

    /**
     * BigDecimal keeps every decimal digit of values such as 21.55 or 20.5554. Like all fields
     * here it is boxed, so a property missing from the JSON stays null.
     */
    @ApiModelProperty(value = "Размер лота", example = "21.55")
    @JsonProperty
    public BigDecimal lotSize;

    @ApiModelProperty(value = "Номинал", example = "20.5554")
    @JsonProperty
    public BigDecimal nominalValue;

    @ApiModelProperty(value = "Наименование валюты номинала", example = "RUB")
    @JsonProperty
    public String nominalCurrency;

    /**
     * Both dates go through LocalDateDeserializer and are documented as year-month-day, for
     * example 2022-02-20 to 2022-02-21. This class does not require endDate to fall on or after
     * startDate, and either date may be null.
     */
    @ApiModelProperty(value = "Дата начала действия", example = "2022-02-20")
    @JsonFormat(pattern = "yyyy-MM-dd", timezone = "Europe/Moscow")
    @JsonDeserialize(using = LocalDateDeserializer.class)
    @JsonProperty
    public LocalDate startDate;

    @ApiModelProperty(value = "Дата окончания действия", example = "2022-02-21")
    @JsonFormat(pattern = "yyyy-MM-dd", timezone = "Europe/Moscow")
    @JsonDeserialize(using = LocalDateDeserializer.class)
    @JsonProperty
    public LocalDate endDate;

    @ApiModelProperty(value = "Наименование вида инструмента", example = "ABCD")
    @JsonProperty
    public String termType;

    @ApiModelProperty(value = "Описание", example = "ABCD E")
    @JsonProperty
    public String description;

    /**
     * A numeric issuer identifier, for example 1234, copied into the request unchanged.
     */
    @ApiModelProperty(value = "Наименование эмитента", example = "1234")
    @JsonProperty
    public Long issuerId;

    @ApiModelProperty(value = "Краткое наименование инструмента на английском", example = "ABSDE")
    @JsonProperty
    public String shortNameEng;

    @ApiModelProperty(value = "Полное наименование инструмента на английском", example = "ABCD")
    @JsonProperty
    public String fullNameEng;

    @ApiModelProperty(value = "Наименование инструмента ISIN", example = "ABCD")
    @JsonProperty
    public String isin;

    @ApiModelProperty(value = "Наименование статуса", example = "ABCD")
    @JsonProperty
    public String workflowStatus;

    @ApiModelProperty(value = "Наименование типа инструмента", example = "ABCDE")
    @JsonProperty
    public String instrumentType;

    /**
     * Creates a new request on each call and fills it through the getters, in an order that
     * differs from the field declarations. Each setter receives one distinct field, so the order
     * has no effect. A field added to the class is lost unless it is also copied here.
     */
    @Override
    public MoneyMarketSecurityNewRequest toRequest() {
        final var req = new MoneyMarketSecurityNewRequest();
        req.setStartDate(this.getStartDate());
        req.setEndDate(this.getEndDate());
        req.setNominalValue(this.getNominalValue());
        req.setNominalCurrency(this.getNominalCurrency());
        req.setInstrumentType(this.getInstrumentType());
        req.setFullName(this.getFullName());
        req.setConvention(this.getConvention());
        req.setSecuritySymbol(this.getSecuritySymbol());
        req.setLotSize(this.getLotSize());
        req.setShortName(this.getShortName());
        req.setTermType(this.getTermType());
        req.setDescription(this.getDescription());
        req.setIssuerId(this.getIssuerId());
        req.setShortNameEng(this.getShortNameEng());
        req.setFullNameEng(this.getFullNameEng());
        req.setIsin(this.getIsin());
        req.setWorkflowStatus(this.getWorkflowStatus());
        return req;
    }

    /**
     * Hidden from the API model so that this constant is not shown as a request property. It
     * returns NEW for every instance.
     */
    @Override
    @ApiModelProperty(hidden = true)
    public ActionType getActionType() {
        return ActionType.NEW;
    }

    /**
     * Plain accessors follow. toRequest reads all fields only through these getters, so changing a
     * getter changes the request it builds.
     */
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

    public String getConvention() {
        return convention;
    }

    public void setConvention(String convention) {
        this.convention = convention;
    }

    public BigDecimal getLotSize() {
        return lotSize;
    }

    public void setLotSize(BigDecimal lotSize) {
        this.lotSize = lotSize;
    }

    public BigDecimal getNominalValue() {
        return nominalValue;
    }

    public void setNominalValue(BigDecimal nominalValue) {
        this.nominalValue = nominalValue;
    }

    public String getNominalCurrency() {
        return nominalCurrency;
    }

    public void setNominalCurrency(String nominalCurrency) {
        this.nominalCurrency = nominalCurrency;
    }

    /**
     * The date accessors return the stored LocalDate as it is. toRequest copies startDate and
     * endDate first, before any other field.
     */
    public LocalDate getStartDate() {
        return startDate;
    }

    public void setStartDate(LocalDate startDate) {
        this.startDate = startDate;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    public void setEndDate(LocalDate endDate) {
        this.endDate = endDate;
    }

    public String getTermType() {
        return termType;
    }

    public void setTermType(String termType) {
        this.termType = termType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getIssuerId() {
        return issuerId;
    }

    public void setIssuerId(Long issuerId) {
        this.issuerId = issuerId;
    }

    public String getShortNameEng() {
        return shortNameEng;
    }

    public void setShortNameEng(String shortNameEng) {
        this.shortNameEng = shortNameEng;
    }

    public String getFullNameEng() {
        return fullNameEng;
    }

    public void setFullNameEng(String fullNameEng) {
        this.fullNameEng = fullNameEng;
    }

    public String getIsin() {
        return isin;
    }

    public void setIsin(String isin) {
        this.isin = isin;
    }

    /**
     * workflowStatus is a free string, such as ACTV in the update action's example. No allowed set
     * of values is enforced here.
     */
    public String getWorkflowStatus() {
        return workflowStatus;
    }

    public void setWorkflowStatus(String workflowStatus) {
        this.workflowStatus = workflowStatus;
    }

    public String getInstrumentType() {
        return instrumentType;
    }

    public void setInstrumentType(String instrumentType) {
        this.instrumentType = instrumentType;
    }
}
