/*
 * Request body for assigning a clearing member category to a company. Jackson fills the two
 * private fields through @JsonProperty, and toRequest() copies both into a new
 * ClearingMemberCategoryNewRequest. getActionType() reports NEW. No validation is overridden here,
 * so null fields are copied into the request as they are.
 */
package ru.tordenor.clearing.backendapi.controller.request.cud.company;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import ru.tordenor.clearing.backendapi.domain.actions.IAction;
import ru.tordenor.clearing.platform.messaging.domain.ActionType;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.ClearingMemberCategoryNewRequest;

public class ClearingMemberCategoryNewAction implements IAction<ClearingMemberCategoryNewRequest> {

    @ApiModelProperty(value = "Идентификатор компании", example = "1234")
    @JsonProperty
    private Long companyId;

    @ApiModelProperty(value = "Идентификатор категории участника клиринга", example = "ABCD")
    @JsonProperty
    private String clearingMemberCategory;

    /**
     * Builds a fresh request on each call from the current field values. Later setter calls on
     * this action do not change a request that was already returned.
     */
    public ClearingMemberCategoryNewRequest toRequest(){
        ClearingMemberCategoryNewRequest request = new ClearingMemberCategoryNewRequest();
        request.setCompanyId(companyId);
        request.setClearingMemberCategory(clearingMemberCategory);
        return request;
    }

    /**
     * Hidden from the Swagger model because the value is a constant, not something read from the
     * body.
     */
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

    public String getClearingMemberCategory() {
        return clearingMemberCategory;
    }

    public void setClearingMemberCategory(String clearingMemberCategory) {
        this.clearingMemberCategory = clearingMemberCategory;
    }
}
