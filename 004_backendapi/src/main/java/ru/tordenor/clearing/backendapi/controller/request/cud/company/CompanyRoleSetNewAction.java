/*
 * Request body for giving a company a role with a workflow status. Jackson binds companyId,
 * companyRole and workflowStatus, toRequest() copies them into a new CompanyRoleSetNewRequest, and
 * getActionType() reports NEW. There is no id field and no validation override.
 */
package ru.tordenor.clearing.backendapi.controller.request.cud.company;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import ru.tordenor.clearing.backendapi.domain.actions.IAction;
import ru.tordenor.clearing.platform.messaging.domain.ActionType;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.CompanyRoleSetNewRequest;

public class CompanyRoleSetNewAction implements IAction<CompanyRoleSetNewRequest> {

    @ApiModelProperty(value = "Наименование компании", example = "1234")
    @JsonProperty
    Long companyId;

    @ApiModelProperty(value = "Код роли компании", example = "ABCD")
    @JsonProperty
    String companyRole;

    @ApiModelProperty(value = "Код статуса", example = "ACTV")
    @JsonProperty
    String workflowStatus;

    /**
     * Copies the three values exactly as bound, with no id to copy, unlike the update variant. A
     * new request is built on each call.
     */
    @Override
    public CompanyRoleSetNewRequest toRequest() {

        CompanyRoleSetNewRequest request = new CompanyRoleSetNewRequest();
        request.setCompanyId(companyId);
        request.setCompanyRole(companyRole);
        request.setWorkflowStatus(workflowStatus);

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

    public String getCompanyRole() {
        return companyRole;
    }

    public void setCompanyRole(String companyRole) {
        this.companyRole = companyRole;
    }

    public String getWorkflowStatus() {
        return workflowStatus;
    }

    public void setWorkflowStatus(String workflowStatus) {
        this.workflowStatus = workflowStatus;
    }
}
