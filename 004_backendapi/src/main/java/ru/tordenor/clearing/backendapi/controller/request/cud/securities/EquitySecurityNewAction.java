/*
 * Carries the JSON body for creating an equity security and converts it into an
 * EquitySecurityNewRequest for the messaging layer. Jackson binds eleven fields and the Swagger
 * annotations document them; toRequest then copies each into a fresh request through the getters,
 * and getActionType marks the action as NEW. Unlike the currency-pair actions, it holds an issuer,
 * an ISIN, a share type, a lot size and English-language names, and it has no settlement type or
 * clearing organisation.
 */
package ru.tordenor.clearing.backendapi.controller.request.cud.securities;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.math.BigDecimal;

import ru.tordenor.clearing.backendapi.domain.actions.IAction;
import ru.tordenor.clearing.platform.messaging.domain.ActionType;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.EquitySecurityNewRequest;
import ru.tordenor.platform.classes.base.interfaces.WithSecuritySymbol;

/**
 * Declares WithSecuritySymbol beside the action contract and, like the other creation action, has
 * no id field.
 */
public class EquitySecurityNewAction implements IAction<EquitySecurityNewRequest>, WithSecuritySymbol {

    @ApiModelProperty(value = "Код инструмента", example = "ABSDEFJ")
    @JsonProperty
    public String securitySymbol;

    @ApiModelProperty(value = "Краткое наименование инструмента", example = "ABSDE")
    @JsonProperty
    public String shortName;

    @ApiModelProperty(value = "Полное наименование инструмента", example = "Treasury bills")
    @JsonProperty
    public String fullName;

    /**
     * Taken as a plain string; this class performs no format or length check on the ISIN.
     */
    @ApiModelProperty(value = "Наименование инструмента ISIN", example = "AFLT")
    @JsonProperty
    public String isin;

    @ApiModelProperty(value = "Код типа акции", example = "S")
    @JsonProperty
    public String shareType;

    /**
     * BigDecimal keeps a fractional lot size such as 300.5 exact on its way into the request.
     */
    @ApiModelProperty(value = "Размер лота", example = "300.5")
    @JsonProperty
    public BigDecimal lotSize;

    /**
     * Refers to the issuer only by a numeric identifier; nothing here looks up or confirms that
     * the issuer exists.
     */
    @ApiModelProperty(value = "Наименование эмитента (company)", example = "123")
    @JsonProperty
    public Long issuerId;

    /**
     * The English short and full names sit beside the local ones; each is passed separately, and
     * neither is filled from the other when missing.
     */
    @ApiModelProperty(value = "Краткое наименование инструмента на английском", example = "Aero LLC")
    @JsonProperty
    public String shortNameEng;

    @ApiModelProperty(value = "Полное наименование инструмента на английском", example = "Aero floating Limited local Company")
    @JsonProperty
    public String fullNameEng;

    @ApiModelProperty(value = "Наименование статуса", example = "ACTV")
    @JsonProperty
    public String workflowStatus;

    @ApiModelProperty(value = "Наименование типа инструмента", example = "EQTY")
    @JsonProperty
    public String instrumentType;


    @Override
    public EquitySecurityNewRequest toRequest() {
        EquitySecurityNewRequest req = new EquitySecurityNewRequest();
        req.setSecuritySymbol(getSecuritySymbol());
        req.setShortName(getShortName());
        req.setFullName(getFullName());
        req.setIsin(getIsin());
        req.setShareType(getShareType());
        req.setLotSize(getLotSize());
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

    /**
     * toRequest reads values through these getters, so any change to a getter also changes what
     * the outgoing request carries.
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

    public String getIsin() {
        return isin;
    }

    public void setIsin(String isin) {
        this.isin = isin;
    }

    public String getShareType() {
        return shareType;
    }

    public void setShareType(String shareType) {
        this.shareType = shareType;
    }

    public BigDecimal getLotSize() {
        return lotSize;
    }

    public void setLotSize(BigDecimal lotSize) {
        this.lotSize = lotSize;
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

    public void setInstrumentType(String instrumentType) {
        this.instrumentType = instrumentType;
    }
}
