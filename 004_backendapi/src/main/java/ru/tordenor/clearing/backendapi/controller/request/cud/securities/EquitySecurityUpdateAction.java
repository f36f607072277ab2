/*
 * Carries the JSON body of an equity security update and turns it into a messaging request.
 * Jackson fills the public fields from the body. toRequest then reads each one through its getter
 * and copies it into a new EquitySecurityUpdateRequest, while getActionType marks the action as an
 * update. Nothing is checked or converted along the way, so any field missing from the body
 * reaches the request as null.
 */
package ru.tordenor.clearing.backendapi.controller.request.cud.securities;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.math.BigDecimal;

import ru.tordenor.clearing.backendapi.domain.actions.IAction;
import ru.tordenor.clearing.platform.messaging.domain.ActionType;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.EquitySecurityUpdateRequest;
import ru.tordenor.platform.classes.base.interfaces.WithSecuritySymbol;

public class EquitySecurityUpdateAction implements IAction<EquitySecurityUpdateRequest>, WithSecuritySymbol {

    /**
     * Left out of the generated API documentation, yet still bound from JSON through JsonProperty
     * and settable through setId. toRequest copies it like every other field, and it is the one
     * field here with no counterpart in FixedIncomeSecurityNewAction.
     */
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

    @ApiModelProperty(value = "Код типа акции", example = "S")
    @JsonProperty
    public String shareType;

    /**
     * Held as BigDecimal, so a decimal lot size keeps its exact digits and scale instead of
     * passing through binary floating point.
     */
    @ApiModelProperty(value = "Размер лота", example = "300.5")
    @JsonProperty
    public BigDecimal lotSize;

    /**
     * The issuer is carried as a numeric identifier rather than a name, and toRequest forwards the
     * number unchanged.
     */
    @ApiModelProperty(value = "Наименование эмитента (company)", example = "123")
    @JsonProperty
    public Long issuerId;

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
    public EquitySecurityUpdateRequest toRequest() {
        final EquitySecurityUpdateRequest req = new EquitySecurityUpdateRequest();
        req.setId(getId());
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
        return ActionType.UPDATE;
    }

    public String getSecuritySymbol() {
        return securitySymbol;
    }

    public Long getId() {
        return id;
    }

    /**
     * Setters assign directly with no validation, so null or blank values are stored as given and
     * later copied by toRequest.
     */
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
