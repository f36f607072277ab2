/*
 * Wraps one dictionary entry in a response, converting an AbstractDictionary into a
 * DictionaryBackendGetFields payload through fromEntity.
 */
package ru.tordenor.clearing.backendapi.controller.response.entity.dictionary;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import ru.zennonia.platform.dictionary.AbstractDictionary;
import ru.tordenor.clearing.backendapi.controller.response.BasicTordenorResponse;

@ApiModel(description = "Ответ при получении объекта BankAccount.")
public class DictionaryBackendGetSingleValue extends BasicTordenorResponse {


    @JsonProperty
    @ApiModelProperty("Поля объекта")
    private DictionaryBackendGetFields payload;


    public DictionaryBackendGetFields getPayload() {
        return payload;
    }


    public void fromEntity(AbstractDictionary dictionaryValue) {

        // The local variable shadows the field, but it is the same object that is stored next. The
        // fields copied into it by fromEntity afterwards therefore appear in the response.
        DictionaryBackendGetFields payload = new DictionaryBackendGetFields();
        setPayload(payload);

        payload.fromEntity(dictionaryValue);

    }


    public void setPayload(DictionaryBackendGetFields payload) {
        this.payload = payload;
    }
}
