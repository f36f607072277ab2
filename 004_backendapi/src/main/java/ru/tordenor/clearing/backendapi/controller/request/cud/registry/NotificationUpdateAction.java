/*
 * Updates the status of a notification record. The id and status name are bound from the request
 * body and copied by toRequest into a NotificationUpdateRequest, and the action is typed as
 * UPDATE.
 */
package ru.tordenor.clearing.backendapi.controller.request.cud.registry;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import lombok.Getter;
import lombok.Setter;

import ru.tordenor.clearing.backendapi.domain.actions.IAction;
import ru.tordenor.clearing.platform.messaging.domain.ActionType;
import ru.tordenor.clearing.platform.messaging.domain.cud.utilities.NotificationUpdateRequest;

/**
 * Действие обновления статуса уведомления
 */
@Getter
@Setter
public class NotificationUpdateAction implements IAction<NotificationUpdateRequest> {
    @ApiModelProperty(value = "Идентификатор записи", example = "123")
    @JsonProperty
    public Long id;

    @ApiModelProperty(value = "Наименование статуса сообщения", example = "ACTV")
    @JsonProperty
    public String notificationStatus;

    /**
     * Still accepted in JSON, but optional, and toRequest never copies it into the request.
     */
    @ApiModelProperty(value = "Наименование отправителя (не исопльзуется)", example = "1234")
    @JsonProperty(required = false)
    @Deprecated
    public Long senderId;


    @Override
    public NotificationUpdateRequest toRequest() {

        // The status text is passed as-is, with no check here against known status names.
        NotificationUpdateRequest req = new NotificationUpdateRequest();
        {
            req.setId(id);
            req.setNotificationStatus(notificationStatus);
        }
        return req;
    }

    @Override
    @ApiModelProperty(hidden = true)
    public ActionType getActionType() {
        return ActionType.UPDATE;
    }
}
