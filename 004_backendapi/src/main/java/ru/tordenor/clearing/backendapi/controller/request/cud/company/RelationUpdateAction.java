/*
 * Request body for changing a relation's service status and its reason comment; the controller
 * layer turns it into a RelationUpdateRequest through toRequest and reads its action type as
 * UPDATE. Jackson fills serviceStatus and comment from JSON, while id is left out of the API
 * model.
 */
package ru.tordenor.clearing.backendapi.controller.request.cud.company;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import ru.tordenor.clearing.backendapi.domain.actions.IAction;
import ru.tordenor.clearing.platform.messaging.domain.ActionType;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.RelationUpdateRequest;
import ru.tordenor.platform.classes.base.interfaces.WithId;

public class RelationUpdateAction implements IAction<RelationUpdateRequest>, WithId {

    /**
     * Public and hidden from the API model, so it does not show in the documented body; it can
     * still be bound from JSON or set through setId, and toRequest copies whatever value it holds.
     */
    @JsonProperty
    @ApiModelProperty(hidden = true)
    public Long id;

    @ApiModelProperty(value = "Идентификатор статуса", example = "ABCD")
    @JsonProperty
    private String serviceStatus;

    @ApiModelProperty(value = "Текст причины", example = "Example text")
    @JsonProperty
    private String comment;

    /**
     * Builds a fresh request on every call and copies the three fields unchanged, with no checks,
     * so a missing JSON field reaches the request as null.
     */
    @Override
    public RelationUpdateRequest toRequest() {
        RelationUpdateRequest result = new RelationUpdateRequest();
            result.setId(id);
            result.setServiceStatus(serviceStatus);
            result.setComment(comment);
            return result;
    }

    /**
     * Hidden so that this fixed value is not exposed as a body property.
     */
    @Override
    @ApiModelProperty(hidden = true)
    public ActionType getActionType() { return ActionType.UPDATE; }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getServiceStatus() {
        return serviceStatus;
    }

    public void setServiceStatus(String serviceStatus) {
        this.serviceStatus = serviceStatus;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
