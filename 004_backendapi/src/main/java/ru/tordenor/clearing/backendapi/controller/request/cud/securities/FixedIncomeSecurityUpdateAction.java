/*
 * Carries the JSON body of a fixed-income security update and turns it into a platform update
 * request. Jackson fills the public fields from the body, and the Swagger annotations describe
 * them in the API docs. toRequest copies every field, id included, one-for-one into a new
 * FixedIncomeSecurityUpdateRequest, and getActionType marks that request as an UPDATE. Nothing is
 * validated or converted here, so null or any other value reaches the request exactly as received.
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
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.FixedIncomeSecurityUpdateRequest;
import ru.tordenor.clearing.platform.messaging.domain.json.deserialize.LocalDateDeserializer;
import ru.tordenor.platform.classes.base.interfaces.WithSecuritySymbol;

/**
 * Binding IAction to FixedIncomeSecurityUpdateRequest fixes the return type of toRequest to that
 * request class.
 */
public class  FixedIncomeSecurityUpdateAction
        implements IAction<FixedIncomeSecurityUpdateRequest>, WithSecuritySymbol {
    @ApiModelProperty(hidden = true)
    @JsonProperty
    public Long id;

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

    /**
     * BigDecimal keeps values such as 300.5 exact, with no binary rounding. Like every field here
     * it is a reference type, so an omitted property stays null instead of becoming zero.
     */
    @ApiModelProperty(value = "Размер лота", example = "300.5")
    @JsonProperty
    public BigDecimal lotSize;

    @ApiModelProperty(value = "Текущее значение номинала", example = "200.4")
    @JsonProperty
    public BigDecimal nominalForDate;

    @ApiModelProperty(value = "Номинал инструмента", example = "200.5")
    @JsonProperty
    public BigDecimal nominalValue;

    @ApiModelProperty(value = "Наименование валюты номинала", example = "RUB")
    @JsonProperty
    public String nominalCurrency;

    @ApiModelProperty(value = "Дата погашения", example = "2022-02-21")
    @JsonFormat(pattern = "yyyy-MM-dd", timezone = "Europe/Moscow")
    @JsonDeserialize(using = LocalDateDeserializer.class)
    @JsonProperty
    public LocalDate maturityDate;

    @ApiModelProperty(value = "Купон", example = "310.5")
    @JsonProperty
    public BigDecimal coupon;

    @ApiModelProperty(value = "Длительность купона", example = "4")
    @JsonProperty
    public Long couponFrequency;

    /**
     * Holds a numeric issuer identifier, for example 1000, which is copied into the request
     * unchanged.
     */
    @ApiModelProperty(value = "Наименование эмитента", example = "1000")
    @JsonProperty
    public Long issuerId;

    @ApiModelProperty(value = "Краткое наименование инструмента на английском", example = "Short LLT")
    @JsonProperty
    public String shortNameEng;

    @ApiModelProperty(value = "Полное наименование инструмента на английском",
            example = "True short name Limited Lumia Technology LLT")
    @JsonProperty
    public String fullNameEng;

    @ApiModelProperty(value = "Наименование статуса", example = "ACTV")
    @JsonProperty
    public String workflowStatus;

    @ApiModelProperty(value = "Наименование типа инструмента", example = "EQTY")
    @JsonProperty
    public String instrumentType;

    /**
     * Builds a fresh request on every call and fills all 18 fields through this object's getters,
     * one field per setter, with no conversion or defaults. A field added to this class must also
     * be copied here, or it never reaches the request. Calling this twice gives two separate
     * request objects.
     */
    @Override
    public FixedIncomeSecurityUpdateRequest toRequest() {
        final var req = new FixedIncomeSecurityUpdateRequest();
        req.setId(this.getId());
        req.setSecuritySymbol(this.getSecuritySymbol());
        req.setShortName(this.getShortName());
        req.setFullName(this.getFullName());
        req.setIsin(this.getIsin());
        req.setBondType(this.getBondType());
        req.setLotSize(this.getLotSize());
        req.setNominalForDate(this.getNominalForDate());
        req.setNominalValue(this.getNominalValue());
        req.setNominalCurrency(this.getNominalCurrency());
        req.setMaturityDate(this.getMaturityDate());
        req.setCoupon(this.getCoupon());
        req.setCouponFrequency(this.getCouponFrequency());
        req.setIssuerId(this.getIssuerId());
        req.setShortNameEng(this.getShortNameEng());
        req.setFullNameEng(this.getFullNameEng());
        req.setWorkflowStatus(this.getWorkflowStatus());
        req.setInstrumentType(this.getInstrumentType());
        return req;
    }

    /**
     * Hidden from the API model so that this constant does not appear as a request property. It
     * returns UPDATE for every instance, whatever the field values are.
     */
    @Override
    @ApiModelProperty(hidden = true)
    public ActionType getActionType() {
        return ActionType.UPDATE;
    }

    /**
     * Plain accessors follow. toRequest reads every field through these getters rather than
     * directly, so changing a getter changes what the request receives.
     */
    public String getSecuritySymbol() {
        return securitySymbol;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    /**
     * workflowStatus and instrumentType are free strings, such as ACTV or EQTY. No check against a
     * fixed set of codes is made in this class.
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
