/*
 * Maps an edit of an existing contact to a ContactUpdateRequest and labels it UPDATE. The contact
 * is picked by id alone, with no companyId carried, and toRequest copies id, type and value field
 * by field.
 */
package ru.tordenor.clearing.backendapi.controller.request.cud.company;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import ru.tordenor.clearing.backendapi.domain.actions.IAction;
import ru.tordenor.clearing.platform.messaging.domain.ActionType;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.ContactUpdateRequest;

public class ContactUpdateAction implements IAction<ContactUpdateRequest> {

    @ApiModelProperty(hidden = true)
    @JsonProperty
    public Long id;

    @ApiModelProperty(value = "Идентификатор справочника", example = "ABCD")
    @JsonProperty
    private String contactType;

    @ApiModelProperty(value = "Значение справочника", example = "example contact string")
    @JsonProperty
    private String contactValue;

    /**
     * No merging with any stored data happens here: each field the caller omits is placed in the
     * request as null.
     */
    @Override
    public ContactUpdateRequest toRequest() {
        var request = new ContactUpdateRequest();

        request.setId(this.id);
        request.setContactType(this.contactType);
        request.setContactValue(this.contactValue);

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
