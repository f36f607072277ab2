/*
 * Generic list response whose payload wraps a list of field-name-to-value maps, one per object. A
 * caller creates the response, then fromEntity appends each map to the items list that is created
 * together with the payload.
 */
package ru.tordenor.clearing.backendapi.controller.response.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import ru.tordenor.clearing.backendapi.controller.response.BasicTordenorResponse;

@ApiModel(description = "Ответ при получении массива объектов.")
public class CommonGetAllResponse extends BasicTordenorResponse {
    @ApiModelProperty("Полезная нагрузка")
    @JsonProperty
    private GetAllCommonPayload payload = new GetAllCommonPayload();

    private static class GetAllCommonPayload {
        private List<Map<String, Object>> items = new ArrayList<>();

        public List<Map<String, Object>> getItems() {
            return items;
        }

        public void setItems(List<Map<String, Object>> items) {
            this.items = items;
        }
    }

    public GetAllCommonPayload getPayload() {
        return payload;
    }

    public void setPayload(GetAllCommonPayload payload) {
        this.payload = payload;
    }

    /**
     * Appends rather than replaces, so two calls with two maps each leave four items; the maps go
     * in as the same references, duplicates are kept, and a null collection throws
     * NullPointerException.
     */
    public void fromEntity(Collection<Map<String, Object>> anyObjectFields) {

        var payload = getPayload();
        for (Map<String, Object> allObjFields : anyObjectFields) {
            payload.getItems().add(allObjFields);
        }
    }
}
