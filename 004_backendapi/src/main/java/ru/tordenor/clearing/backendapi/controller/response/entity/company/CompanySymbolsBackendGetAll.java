/*
 * Wraps a collection of CompanySymbols as a response whose JSON carries them under payload.items.
 * Each entity is mapped to a CompanySymbolsBackendGetFields with its id, company id, symbol and
 * symbol value. The payload and its list are created eagerly, so fromEntity can append without
 * checks. Because it appends rather than replaces, a second call adds the same entities again.
 */
package ru.tordenor.clearing.backendapi.controller.response.entity.company;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.zennonia.classes.statics.data.company.CompanySymbols;
import ru.tordenor.clearing.backendapi.controller.response.BasicTordenorResponse;

/**
 * Класс. Ответ при получении списка объектов CompanySymbols.
 */
@ApiModel(description = "Ответ при получении объектов CompanySymbols.")
public class CompanySymbolsBackendGetAll extends BasicTordenorResponse {
    /**
     * This is not null after construction unless setPayload is given null, in which case
     * fromEntity fails on the first element.
     */
    @JsonProperty
    @ApiModelProperty("Полезная нагрузка")
    private CompanySymbolsBackendPayload payload = new CompanySymbolsBackendPayload();

    /**
     * Вложенный класс. Описание полезной нагрузки
     */
    private static class CompanySymbolsBackendPayload {
        private List<CompanySymbolsBackendGetFields> items = new ArrayList<>();

        public List<CompanySymbolsBackendGetFields> getItems() {
            return items;
        }

        public void setItems(List<CompanySymbolsBackendGetFields> items) {
            this.items = items;
        }
    }

    public CompanySymbolsBackendPayload getPayload() {
        return payload;
    }

    public void setPayload(CompanySymbolsBackendPayload payload) {
        this.payload = payload;
    }

    /**
     * Заполняет поля класса из данных сущностей
     *
     * @param companySymbols коллекция сущностей
     */
    public void fromEntity(Collection<CompanySymbols> companySymbols) {
        CompanySymbolsBackendPayload payload = this.getPayload();

        // A null collection or a null element throws NullPointerException; an empty collection
        // leaves items empty.
        for (CompanySymbols companySymbol : companySymbols) {
            CompanySymbolsBackendGetFields singleItem = new CompanySymbolsBackendGetFields();

            singleItem.setId(companySymbol.getId());
            singleItem.setId(companySymbol.getId());
            singleItem.setCompanyId(companySymbol.getCompanyId());
            singleItem.setCompanySymbol(companySymbol.getCompanySymbol());
            singleItem.setCompanySymbolValue(companySymbol.getCompanySymbolValue());

            // The order of items follows the iteration order of the given collection.
            payload.getItems().add(singleItem);
        }
    }
}
