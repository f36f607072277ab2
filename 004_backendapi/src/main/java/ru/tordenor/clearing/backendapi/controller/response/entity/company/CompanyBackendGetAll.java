/*
 * Builds the list response for Company records: fromEntity turns each Company into a
 * CompanyBackendGetFields item through getters and setters and appends it to the payload's items,
 * which start empty. Jackson then writes code, message and payload.
 */
package ru.tordenor.clearing.backendapi.controller.response.entity.company;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.zennonia.classes.statics.data.company.Company;
import ru.tordenor.clearing.backendapi.controller.response.BasicTordenorResponse;

@ApiModel(description = "Ответ при получении объектов Company.")
public class CompanyBackendGetAll extends BasicTordenorResponse {

    @ApiModelProperty("Полезная нагрузка")
    @JsonProperty
    private CompanyBackendPayload payload = new CompanyBackendPayload();


    private static class CompanyBackendPayload {
        /**
         * Created with the payload, so fromEntity can append without a null check; setItems with
         * null would make the next fromEntity throw.
         */
        private List<CompanyBackendGetFields> items = new ArrayList<>();
        public List<CompanyBackendGetFields> getItems() {
            return items;
        }
        public void setItems(List<CompanyBackendGetFields> items) {
            this.items = items;
        }
    }


    public CompanyBackendPayload getPayload() {
        return payload;
    }

    public void setPayload(CompanyBackendPayload payload) {
        this.payload = payload;
    }

    /**
     * Appends one item per company in iteration order, so two calls with three companies each
     * leave six items; a null collection or null element throws NullPointerException.
     */
    public void fromEntity(Collection<Company> companies) {
        var payload = getPayload();
        for (Company company : companies) {
            CompanyBackendGetFields singleItem = new CompanyBackendGetFields();
            // Nine fields, the codes, names, workflow status and timestamps, are transferred one
            // to one; a field added to Company appears only after a matching line here.
            singleItem.setId(company.getId());
            singleItem.setTradingCode(company.getTradingCode());
            singleItem.setClearingCode(company.getClearingCode());
            singleItem.setRegistrationCode(company.getRegistrationCode());
            singleItem.setWorkflowStatus(company.getWorkflowStatus());
            singleItem.setShortName(company.getShortName());
            singleItem.setFullName(company.getFullName());
            singleItem.setCreated(company.getCreated());
            singleItem.setUpdated(company.getUpdated());
            payload.getItems().add(singleItem);
        }
    }
}
