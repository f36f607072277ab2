/*
 * Carries a client's change to a company symbol value and turns it into the messaging-layer
 * CompanySymbolUpdateRequest. Jackson fills the fields from the request body, then toRequest
 * copies them one for one and getActionType marks the action as an update.
 */
package ru.tordenor.clearing.backendapi.controller.request.cud.company;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import ru.tordenor.clearing.backendapi.domain.actions.IAction;
import ru.tordenor.clearing.platform.messaging.domain.ActionType;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.CompanySymbolUpdateRequest;

public class CompanySymbolUpdateAction implements IAction<CompanySymbolUpdateRequest> {

    @ApiModelProperty(hidden = true)
    @JsonProperty
    public Long id;

    @ApiModelProperty(value = "Идентификатор Компании", example = "1234")
    @JsonProperty
    private Long companyId;

    @ApiModelProperty(value = "Значение справочника", example = "Company description example")
    @JsonProperty
    private String companySymbolValue;

    /**
     * Builds a fresh request on each call and copies references without any validation, so a
     * missing companyId or symbol value reaches the request as null.
     */
    @Override
    public CompanySymbolUpdateRequest toRequest() {
        var request = new CompanySymbolUpdateRequest();

        request.setId(this.id);
        request.setCompanyId(this.companyId);
        request.setCompanySymbolValue(this.companySymbolValue);

        return request;
    }

    @Override
    @ApiModelProperty(hidden = true)
    public ActionType getActionType() {
        return ActionType.UPDATE;
    }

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

    public String getCompanySymbolValue() {
        return companySymbolValue;
    }

    public void setCompanySymbolValue(String companySymbolValue) {
        this.companySymbolValue = companySymbolValue;
    }
}
