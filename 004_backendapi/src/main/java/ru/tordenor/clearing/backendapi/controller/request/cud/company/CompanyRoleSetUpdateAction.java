/*
 * Request body for changing an existing company-role record. The hidden id identifies the record,
 * while companyId, companyRole and workflowStatus carry the values to store. toRequest() copies
 * all four into a new CompanyRoleSetUpdateRequest, and getActionType() reports UPDATE. The data
 * fields are package-private, like those of the NEW variant, while id is public.
 */
package ru.tordenor.clearing.backendapi.controller.request.cud.company;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import ru.tordenor.clearing.backendapi.domain.actions.IAction;
import ru.tordenor.clearing.platform.messaging.domain.ActionType;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.CompanyRoleSetUpdateRequest;

public class CompanyRoleSetUpdateAction implements IAction<CompanyRoleSetUpdateRequest> {

    @ApiModelProperty(hidden = true)
    @JsonProperty
    public Long id;

    /**
     * Package-private like the other data fields, so code in the same package can set it without
     * the setter.
     */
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
     * Sets the id first and then the data fields. All four are passed through unchecked, so a body
     * without an id yields a request whose id is null.
     */
    @Override
    public CompanyRoleSetUpdateRequest toRequest() {
        CompanyRoleSetUpdateRequest request = new CompanyRoleSetUpdateRequest();

        request.setId(id);
        request.setCompanyId(companyId);
        request.setCompanyRole(companyRole);
        request.setWorkflowStatus(workflowStatus);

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
