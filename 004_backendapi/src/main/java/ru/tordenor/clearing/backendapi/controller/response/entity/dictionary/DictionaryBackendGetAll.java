/*
 * Builds the response for a request that returns many dictionary entries, holding them in one of
 * two payload shapes behind IDictionaryPayload. fromEntity fills a GeneralDictionaryBackendPayload
 * by turning each AbstractDictionary into a DictionaryBackendGetFields. addMap instead appends raw
 * field maps to a SpecificDictionaryBackendPayload, one call per entry. Only one of the two paths
 * should fill an instance, since each method casts the shared payload field to its own shape.
 */
package ru.tordenor.clearing.backendapi.controller.response.entity.dictionary;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import ru.zennonia.platform.dictionary.AbstractDictionary;
import ru.tordenor.clearing.backendapi.controller.response.BasicTordenorResponse;

@ApiModel(description = "Ответ при получении объектов словаря.")
public class DictionaryBackendGetAll extends BasicTordenorResponse {


    @JsonProperty
    @ApiModelProperty("Полезная нагрузка")
    private IDictionaryPayload payload;


    public void fromEntity(Collection<AbstractDictionary> dictionaryValues) {

        // Replaces any earlier payload, so entries added before are dropped; an empty collection
        // yields a payload with an empty items list.
        payload = new GeneralDictionaryBackendPayload();
        GeneralDictionaryBackendPayload castedPayload = (GeneralDictionaryBackendPayload) payload;
        for (AbstractDictionary dictionaryValue : dictionaryValues) {
            DictionaryBackendGetFields singleItem = new DictionaryBackendGetFields();
            singleItem.fromEntity(dictionaryValue);
            castedPayload.getItems().add(singleItem);
        }

    }


    public void addMap(Map<String,Object> m) {

        // The Specific payload is created on the first call and reused by later calls. If
        // fromEntity ran first, the cast below throws ClassCastException.
        if (payload==null) {
            payload = new SpecificDictionaryBackendPayload();
        }

        SpecificDictionaryBackendPayload payloadCasted = (SpecificDictionaryBackendPayload) payload;
        payloadCasted.getItems().add(m);
    }





    public static class GeneralDictionaryBackendPayload implements IDictionaryPayload {
        private List<DictionaryBackendGetFields> items = new ArrayList<>();

        public List<DictionaryBackendGetFields> getItems() {
            return items;
        }

        public void setItems(List<DictionaryBackendGetFields> items) {
            this.items = items;
        }
    }



    public static class SpecificDictionaryBackendPayload implements IDictionaryPayload {

        @JsonProperty
        private List<Map<String,Object>> items = new ArrayList<>();

        public List<Map<String, Object>> getItems() {
            return items;
        }

        public void setItems(List<Map<String, Object>> items) {
            this.items = items;
        }
    }

    public IDictionaryPayload getPayload() {
        return payload;
    }

    public void setPayload(IDictionaryPayload payload) {
        this.payload = payload;
    }
}
