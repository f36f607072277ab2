/*
 * Carries the JSON body for creating a fixed-income security and converts it into a messaging
 * request. Jackson binds the public fields, with the maturity date going through a custom
 * deserializer. toRequest copies each value through its getter into a new
 * FixedIncomeSecurityNewRequest, while getActionType fixes the action as NEW. Unlike the equity
 * update action it has no id field, and it holds bond data: type, the two nominal amounts and
 * their currency, maturity and coupon. No field is validated or defaulted, so anything absent from
 * the body is null in the request.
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
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.FixedIncomeSecurityNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.json.deserialize.LocalDateDeserializer;
import ru.tordenor.platform.classes.base.interfaces.WithSecuritySymbol;

public class FixedIncomeSecurityNewAction implements IAction<FixedIncomeSecurityNewRequest>, WithSecuritySymbol {

    @ApiModelProperty(value = "Код инструмента", example = "ABSDEFJ")
    @JsonProperty
    public String securitySymbol;

    @ApiModelProperty(value = "Краткое наименование инструмента", example = "ABSDE")
    @JsonProperty
    public String shortName;

    @ApiModelProperty(value = "Полное наименование инструмента", example = "Treasury bills")
    @JsonProperty
    public String fullName;

    @ApiModelProperty(value = "Наименование инструмента ISIN", example = "AFLT")
    @JsonProperty
    public String isin;

    @ApiModelProperty(value = "Код типа облигации", example = "AFLT")
    @JsonProperty
    public String bondType;

    @ApiModelProperty(value = "Размер лота", example = "300.5")
    @JsonProperty
    public BigDecimal lotSize;

    /**
     * The two nominal amounts, nominalForDate and nominalValue, are separate BigDecimal fields
     * copied independently by toRequest. Nothing here checks that they agree, or that
     * nominalCurrency is set when either of them is.
     */
    @ApiModelProperty(value = "Текущее значение номинала", example = "200.4")
    @JsonProperty
    public BigDecimal nominalForDate;

    @ApiModelProperty(value = "Номинал инструмента", example = "200.5")
    @JsonProperty
    public BigDecimal nominalValue;

    @ApiModelProperty(value = "Наименование валюты номинала", example = "RUB")
    @JsonProperty
    public String nominalCurrency;

    /**
     * When this field is read from JSON, parsing goes through LocalDateDeserializer rather than
     * Jackson's default LocalDate handling. JsonFormat records the year-month-day pattern and the
     * Moscow zone for the date's JSON form. A LocalDate has no time or zone of its own, so the
     * zone only matters to whichever code handles the conversion.
     */
    @ApiModelProperty(value = "Дата погашения", example = "2022-02-21")
    @JsonFormat(pattern = "yyyy-MM-dd", timezone = "Europe/Moscow")
    @JsonDeserialize(using = LocalDateDeserializer.class)
    @JsonProperty
    public LocalDate maturityDate;

    /**
     * The coupon is a BigDecimal amount, while couponFrequency below it is a whole Long. Neither
     * is checked for sign, so zero or negative values pass straight through to the request.
     */
    @ApiModelProperty(value = "Купон", example = "310.5")
    @JsonProperty
    public BigDecimal coupon;

    @ApiModelProperty(value = "Длительность купона", example = "4")
    @JsonProperty
    public Long couponFrequency;

    @ApiModelProperty(value = "Наименование эмитента", example = "1000")
    @JsonProperty
    public Long issuerId;

    @ApiModelProperty(value = "Краткое наименование инструмента на английском", example = "Short LLT")
    @JsonProperty
    public String shortNameEng;

    @ApiModelProperty(value = "Полное наименование инструмента на английском", example = "True short name Limited Lumia Technology LLT")
    @JsonProperty
    public String fullNameEng;

    @ApiModelProperty(value = "Наименование статуса", example = "ACTV")
    @JsonProperty
    public String workflowStatus;

    @ApiModelProperty(value = "Наименование типа инструмента", example = "EQTY")
    @JsonProperty
    public String instrumentType;

    @Override
    public FixedIncomeSecurityNewRequest toRequest() {
        final FixedIncomeSecurityNewRequest req = new FixedIncomeSecurityNewRequest();
        req.setSecuritySymbol(getSecuritySymbol());
        req.setShortName(getShortName());
        req.setFullName(getFullName());
        req.setIsin(getIsin());
        req.setBondType(getBondType());
        req.setLotSize(getLotSize());
        req.setNominalForDate(getNominalForDate());
        req.setNominalValue(getNominalValue());
        req.setNominalCurrency(getNominalCurrency());
        req.setMaturityDate(getMaturityDate());
        req.setCoupon(getCoupon());
        req.setCouponFrequency(getCouponFrequency());
        req.setIssuerId(getIssuerId());
        req.setShortNameEng(getShortNameEng());
        req.setFullNameEng(getFullNameEng());
        req.setWorkflowStatus(getWorkflowStatus());
        req.setInstrumentType(getInstrumentType());
        return req;
    }

    @Override
    @ApiModelProperty(hidden = true)
    public ActionType getActionType() {
        return ActionType.NEW;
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

    public String getIsin() {
        return isin;
    }

    public void setIsin(String isin) {
        this.isin = isin;
    }

    public String getBondType() {
        return bondType;
    }

    public void setBondType(String bondType) {
        this.bondType = bondType;
    }

    public BigDecimal getLotSize() {
        return lotSize;
    }

    public void setLotSize(BigDecimal lotSize) {
        this.lotSize = lotSize;
    }

    public BigDecimal getNominalForDate() {
        return nominalForDate;
    }

    public void setNominalForDate(BigDecimal nominalForDate) {
        this.nominalForDate = nominalForDate;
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

    public LocalDate getMaturityDate() {
        return maturityDate;
    }

    /**
     * Accepts any LocalDate, including past dates or null. A value set through this method
     * bypasses the custom deserializer, which applies only when the field is read from JSON.
     */
    public void setMaturityDate(LocalDate maturityDate) {
        this.maturityDate = maturityDate;
    }

    public BigDecimal getCoupon() {
        return coupon;
    }

    public void setCoupon(BigDecimal coupon) {
        this.coupon = coupon;
    }

    public Long getCouponFrequency() {
        return couponFrequency;
    }

    public void setCouponFrequency(Long couponFrequency) {
        // Stored as given. A null frequency reaches the request as null, since toRequest applies
        // no default.
        this.couponFrequency = couponFrequency;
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

    public String getWorkflowStatus() {
        return workflowStatus;
    }

    public void setWorkflowStatus(String workflowStatus) {
        this.workflowStatus = workflowStatus;
    }

    public String getInstrumentType() {
        return instrumentType;
    }

    /**
     * Like the other setters, this plain assignment leaves any checking of the value to whatever
     * consumes the request built by toRequest.
     */
    public void setInstrumentType(String instrumentType) {
        this.instrumentType = instrumentType;
    }

}
