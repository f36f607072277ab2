/*
 * Immutable payload pairing an ActionType with a request id; the constructor fixes both, and
 * @JsonProperty on the final fields lets Jackson write them without setters.
 */
package ru.tordenor.clearing.backendapi.controller.response.cud;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import ru.tordenor.clearing.platform.messaging.domain.ActionType;

public class QueueSuccessResponse {

    @ApiModelProperty("Тип запроса")
    @JsonProperty
    private final ActionType action;
    @ApiModelProperty("Идентификатор запроса")
    @JsonProperty
    private final Long id;

    public QueueSuccessResponse(ActionType action, Long id) {
        this.action = action;
        this.id = id;
    }

    public ActionType getAction() {
        return action;
    }

    public Long getId() {
        return id;
    }

}
