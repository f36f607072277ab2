package ru.tordenor.clearing.backendapi.controller.response.entity.company;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.zennonia.classes.statics.data.company.Company;
import ru.tordenor.clearing.backendapi.controller.response.BasicTordenorResponse;

@ApiModel(description = "Ответ при получении объектов CompanyInfos.")
public class CompanyInfoBackendGetAll extends BasicTordenorResponse {
    @ApiModelProperty("Полезная нагрузка")
    @JsonProperty
    private CompanyInfoBackendPayload payload = new CompanyInfoBackendPayload();

    private static class CompanyInfoBackendPayload {
        private List<CompanyInfoBackendGetFields> items = new ArrayList<>();

        public List<CompanyInfoBackendGetFields> getItems() {
            return items;
        }

        public void setItems(List<CompanyInfoBackendGetFields> items) {
            this.items = items;
        }
    }

    public CompanyInfoBackendPayload getPayload() {
        return payload;
    }

    public void setPayload(CompanyInfoBackendPayload payload) {
        this.payload = payload;
    }

    /**
     * The per-item mapping is delegated to CompanyInfoBackendGetFields.fromEntity, so that method
     * decides which Company fields appear. Items are appended after existing ones, a company
     * without a profile is left out, and a null collection throws NullPointerException.
     */
    public void fromEntity(Collection<Company> companys) {

        var payload = getPayload();
        for (Company company : companys) {
            CompanyInfoBackendGetFields singleItem = CompanyInfoBackendGetFields.fromEntity(company);
            if (singleItem != null) {
                payload.getItems().add(singleItem);
            }
        }
    }
}
