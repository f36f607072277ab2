/*
 * Single-object response whose payload holds one field-name-to-value map; fromEntity puts the
 * caller's map straight into the payload, which otherwise starts as an empty HashMap.
 */
package ru.tordenor.clearing.backendapi.controller.response.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.HashMap;
import java.util.Map;

import ru.tordenor.clearing.backendapi.controller.response.BasicTordenorResponse;

@ApiModel(description = "Ответ при получении объекта по ID.")
public class CommonGetByIdResponse extends BasicTordenorResponse {
    @ApiModelProperty("Полезная нагрузка")
    @JsonProperty
    private GetByIdCommonPayload payload = new GetByIdCommonPayload();

    private static class GetByIdCommonPayload {

        private Map<String,Object> object = new HashMap<>();

        public Map<String, Object> getObject() {
            return object;
        }

        public void setObject(Map<String, Object> object) {
            this.object = object;
        }

    }

    public GetByIdCommonPayload getPayload() {
        return payload;
    }

    public void setPayload(GetByIdCommonPayload payload) {
        this.payload = payload;
    }

    /**
     * Replaces the current map with the given reference, so later changes the caller makes to that
     * map show in the response, and passing null leaves the object null instead of empty.
     */
    public void fromEntity(Map<String, Object> anyObjectFields) {
        var payload = getPayload();
        payload.setObject(anyObjectFields);
    }
}
