/*
 * Wraps the current user's id in a payload under the common response envelope. The payload is
 * created with the response, so callers can set the id through getPayload().setId with no null
 * check.
 */
package ru.tordenor.clearing.backendapi.controller.response.entity.user;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import ru.tordenor.clearing.backendapi.controller.response.BasicTordenorResponse;

@ApiModel(description = "Ответ с идентификатором текущего пользователя.")
public class UserIdResponse extends BasicTordenorResponse {

    @JsonProperty
    @ApiModelProperty("Полезная нагрузка")
    private UserIdPayload payload = new UserIdPayload();

    public UserIdPayload getPayload() {
        return payload;
    }

    /**
     * Static nested class, so it needs no outer instance to be created.
     */
    public static class UserIdPayload {
        @ApiModelProperty("Идентификатор пользователя")
        private Long id;

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }
    }
}
