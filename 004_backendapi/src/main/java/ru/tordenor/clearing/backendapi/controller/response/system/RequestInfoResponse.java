/*
 * Response body for a request-status lookup. The payload holds only a Status, serialised with
 * EnumSerializer, while code and message live in the base response. The payload stays null until
 * setStatus or setPayload is called.
 */
package ru.tordenor.clearing.backendapi.controller.response.system;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import ru.tordenor.clearing.backendapi.controller.response.BasicTordenorResponse;
import ru.tordenor.clearing.platform.messaging.domain.json.serialize.EnumSerializer;
import ru.tordenor.clearing.platform.messaging.service.Status;

@ApiModel(description = "Ответ при получении статуса запроса.")
public class RequestInfoResponse extends BasicTordenorResponse {

    @JsonProperty
    @ApiModelProperty(value = "Поля объекта")
    private RequestInfoPayload payload;

    public RequestInfoResponse() {
        super();
    }

    public RequestInfoPayload getPayload() {
        return payload;
    }

    /**
     * Replaces any existing payload with a new one holding only this status, so a payload set
     * earlier through setPayload is discarded.
     */
    public void setStatus(Status status) {
        this.payload = new RequestInfoPayload();
        this.payload.setStatus(status);
    }

    public void setPayload(RequestInfoPayload payload) {
        this.payload = payload;
    }

    private static class RequestInfoPayload {
        @JsonProperty
        @JsonSerialize(using = EnumSerializer.class)
        private Status status;

        public Status getStatus() {
            return status;
        }

        public void setStatus(Status status) {
            this.status = status;
        }
    }
}
