/*
 * Carries a new contact for a company from the API body into a ContactNewRequest and reports the
 * action as NEW. It has no id field; the contact is tied to a company only through companyId, and
 * toRequest copies the three fields across.
 */
package ru.tordenor.clearing.backendapi.controller.request.cud.company;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import ru.tordenor.clearing.backendapi.domain.actions.IAction;
import ru.tordenor.clearing.platform.messaging.domain.ActionType;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.ContactNewRequest;

public class ContactNewAction implements IAction<ContactNewRequest> {

    @ApiModelProperty(value = "Наименование компании", example = "ABCD")
    @JsonProperty
    private Long companyId;

    @ApiModelProperty(value = "Идентификатор справочника", example = "ABCD")
    @JsonProperty
    private String contactType;

    @ApiModelProperty(value = "Значение справочника", example = "example contact string")
    @JsonProperty
    private String contactValue;

    /**
     * Returns a new request on every call with values copied as they are, so absent JSON
     * properties arrive as null and nothing here checks the contact type.
     */
    @Override
    public ContactNewRequest toRequest() {
        var request = new ContactNewRequest();

        request.setCompanyId(this.companyId);
        request.setContactType(this.contactType);
        request.setContactValue(this.contactValue);

        return request;
    }

    /**
     * Marked hidden so the fixed action kind does not appear as a field in the documented API
     * model.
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

    public String getContactType() {
        return contactType;
    }

    public void setContactType(String contactType) {
        this.contactType = contactType;
    }

    public String getContactValue() {
        return contactValue;
    }

    public void setContactValue(String contactValue) {
        this.contactValue = contactValue;
    }
}
