/*
 * Builds the list response for ClearingMemberCategory records: fromEntity turns each category into
 * a ClearingMemberCategoryBackendGetFields item through getters and setters and appends it to the
 * payload's items, which start empty. Jackson then writes code, message and payload.
 */
package ru.tordenor.clearing.backendapi.controller.response.entity.company;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.zennonia.classes.statics.data.company.ClearingMemberCategory;
import ru.tordenor.clearing.backendapi.controller.response.BasicTordenorResponse;

@ApiModel(description = "Ответ при получении объектов ClearingMemberCategory.")
public class ClearingMemberCategoryBackendGetAll extends BasicTordenorResponse {

    @ApiModelProperty("Полезная нагрузка")
    @JsonProperty
    private ClearingMemberCategoryBackendPayload payload = new ClearingMemberCategoryBackendPayload();


    private static class ClearingMemberCategoryBackendPayload {
        /**
         * Created with the payload, so fromEntity can append without a null check; setItems with
         * null would make the next fromEntity throw.
         */
        private List<ClearingMemberCategoryBackendGetFields> items = new ArrayList<>();

        public List<ClearingMemberCategoryBackendGetFields> getItems() {
            return items;
        }

        public void setItems(List<ClearingMemberCategoryBackendGetFields> items) {
            this.items = items;
        }
    }

    public ClearingMemberCategoryBackendPayload getPayload() {
        return payload;
    }

    public void setPayload(ClearingMemberCategoryBackendPayload payload) {
        this.payload = payload;
    }

    /**
     * Appends one item per category in iteration order, so two calls with two categories each
     * leave four items; a null collection or null element throws NullPointerException.
     */
    public void fromEntity(Collection<ClearingMemberCategory> clearingMemberCategories) {
        var payload = getPayload();
        for (ClearingMemberCategory clearingMemberCategory : clearingMemberCategories) {
            ClearingMemberCategoryBackendGetFields singleItem = new ClearingMemberCategoryBackendGetFields();
            // Only the id, company id and category value are carried over; other fields need a
            // matching line here.
            singleItem.setId(clearingMemberCategory.getId());
            singleItem.setCompanyId(clearingMemberCategory.getCompanyId());
            singleItem.setClearingMemberCategory(clearingMemberCategory.getClearingMemberCategory());
            payload.getItems().add(singleItem);
        }
    }
}
