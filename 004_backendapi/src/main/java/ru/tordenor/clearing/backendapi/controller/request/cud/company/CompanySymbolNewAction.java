/*
 * Request body for attaching an identifying attribute to a company given by companyId.
 * companySymbol is the attribute type and companySymbolValue is its value. Jackson binds the three
 * private fields, toRequest() copies them into a new CompanySymbolNewRequest, and getActionType()
 * reports NEW. Unlike CompanyNewAction, it carries no names or workflow status, only the company
 * id and the attribute pair.
 */
package ru.tordenor.clearing.backendapi.controller.request.cud.company;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import ru.tordenor.clearing.backendapi.domain.actions.IAction;
import ru.tordenor.clearing.platform.messaging.domain.ActionType;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.CompanySymbolNewRequest;

public class CompanySymbolNewAction implements IAction<CompanySymbolNewRequest> {

    @ApiModelProperty(value = "Идентификатор Компании", example = "1234")
    @JsonProperty
    private Long companyId;

    /**
     * Documented as a reference-list identifier. The value is not checked against any list here
     * and is copied into the request as given.
     */
    @ApiModelProperty(value = "Идентификатор справочника", example = "ABCD")
    @JsonProperty
    private String companySymbol;

    @ApiModelProperty(value = "Значение справочника", example = "Company description example")
    @JsonProperty
    private String companySymbolValue;

    /**
     * Builds a new request on each call from the current field values. Later setter calls on this
     * action do not alter a request that was already returned, and a null companyId is copied as
     * null.
     */
    @Override
    public CompanySymbolNewRequest toRequest() {
        CompanySymbolNewRequest request = new CompanySymbolNewRequest();
        request.setCompanyId(companyId);
        request.setCompanySymbol(companySymbol);
        request.setCompanySymbolValue(companySymbolValue);
        return request;
    }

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
}
