/*
 * Request body for creating a company together with one identifying attribute. Jackson binds the
 * short and full names, the attribute type, its value and the initial workflow status. toRequest()
 * copies all five into a new CompanyNewRequest. Unlike the update action, it has no id field, and
 * getActionType() reports NEW. No validation is overridden here, so any missing value reaches the
 * request as null.
 */
package ru.tordenor.clearing.backendapi.controller.request.cud.company;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import ru.tordenor.clearing.backendapi.domain.actions.IAction;
import ru.tordenor.clearing.platform.messaging.domain.ActionType;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.CompanyNewRequest;

public class CompanyNewAction implements IAction<CompanyNewRequest> {

    @ApiModelProperty(value = "Краткое наименование Компании", example = "Company Name")
    @JsonProperty
    private String shortName;

    @ApiModelProperty(value = "Полное наименование Компании", example = "OOO Full Company Name")
    @JsonProperty
    private String fullName;

    /**
     * companySymbol and companySymbolValue form a pair. The first is documented as the attribute
     * type and the second as its value, and toRequest() passes both into the request side by side.
     */
    @ApiModelProperty(value = "Тип реквизита", example = "TRDC")
    @JsonProperty
    private String companySymbol;
    
    @ApiModelProperty(value = "Значение реквизита", example = "COMPANYSYMBOL_VALUE-123")
    @JsonProperty
    private String companySymbolValue;

    @ApiModelProperty(value = "Наименование статуса", example = "ACTV")
    @JsonProperty
    private String workflowStatus;

    /**
     * Explicit no-argument constructor. Jackson uses such a constructor to create the object
     * before setting its fields. Keep it if other constructors are added, because Java drops the
     * implicit default constructor once any constructor is declared.
     */
    public CompanyNewAction() {
    }

    /**
     * Returns a new request on every call. Nothing is checked, so a missing name, symbol or status
     * is copied as null.
     */
    @Override
    public CompanyNewRequest toRequest() {

        CompanyNewRequest request = new CompanyNewRequest();
        request.setShortName(shortName);
        request.setFullName(fullName);
        request.setCompanySymbol(companySymbol);
        request.setCompanySymbolValue(companySymbolValue);
        request.setWorkflowStatus(workflowStatus);

        return request;

    }

    @Override
    @ApiModelProperty(hidden = true)
    public ActionType getActionType() {
        return ActionType.NEW;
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

    public String getCompanySymbol() {
        return companySymbol;
    }

    public void setCompanySymbol(String companySymbol) {
        this.companySymbol = companySymbol;
    }

    public String getCompanySymbolValue() {
        return companySymbolValue;
    }

    public void setCompanySymbolValue(String companySymbolValue) {
        this.companySymbolValue = companySymbolValue;
    }

    public String getWorkflowStatus() {
        return workflowStatus;
    }

    public void setWorkflowStatus(String workflowStatus) {
        this.workflowStatus = workflowStatus;
    }
}
