/*
 * Request body for changing the clearing member category of a record identified by id. toRequest()
 * copies the id and the category into a new ClearingMemberCategoryUpdateRequest, and the action
 * reports itself as UPDATE. Unlike the NEW variant, it carries no company id.
 */
package ru.tordenor.clearing.backendapi.controller.request.cud.company;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import ru.tordenor.clearing.backendapi.domain.actions.IAction;
import ru.tordenor.clearing.platform.messaging.domain.ActionType;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.ClearingMemberCategoryUpdateRequest;

public class ClearingMemberCategoryUpdateAction implements IAction<ClearingMemberCategoryUpdateRequest> {

    @ApiModelProperty(hidden = true)
    @JsonProperty
    public Long id;

    @ApiModelProperty(value = "Идентификатор категории участника клиринга", example = "ABCD")
    @JsonProperty
    private String clearingMemberCategory;

    /**
     * Copies the id and the category one to one. A null id is passed on unchanged, because nothing
     * in this class checks it.
     */
    public ClearingMemberCategoryUpdateRequest toRequest() {
        ClearingMemberCategoryUpdateRequest request = new ClearingMemberCategoryUpdateRequest();
        request.setId(id);
        request.setClearingMemberCategory(clearingMemberCategory);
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

    public String getClearingMemberCategory() {
        return clearingMemberCategory;
    }

    public void setClearingMemberCategory(String clearingMemberCategory) {
        this.clearingMemberCategory = clearingMemberCategory;
    }
}
