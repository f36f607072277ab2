/*
 * Response for a single dictionary entry whose fields are carried as a name-to-value map rather
 * than a typed object.
 */
package ru.tordenor.clearing.backendapi.controller.response.entity.dictionary;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.HashMap;
import java.util.Map;

import ru.tordenor.clearing.backendapi.controller.response.BasicTordenorResponse;

@ApiModel(description = "Ответ при получении объекта словаря.")
public class DictionaryBackendGetSingleValueV2 extends BasicTordenorResponse {


    @JsonProperty
    @ApiModelProperty("Поля объекта")
    private Map<String, Object> payload;


    public DictionaryBackendGetSingleValueV2() {
        // Starts with an empty map so callers can add fields through getPayload without a null
        // check; setPayload can still replace it.
        this.payload = new HashMap<>();
    }


    public Map<String, Object> getPayload() {
        return payload;
    }


    public void setPayload(Map<String, Object> payload) {
        this.payload = payload;
    }
}
