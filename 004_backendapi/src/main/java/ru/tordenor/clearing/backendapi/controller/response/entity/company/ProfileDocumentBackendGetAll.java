/*
 * Maps a collection of ProfileDocument entities into a response that carries them under
 * payload.items as ProfileDocumentBackendGetFields. Each document keeps its identifiers, type,
 * name and number, issuer data, issue date and place, validity dates and link, copied field by
 * field with no conversion. The payload list exists from construction and fromEntity only appends
 * to it, so calling it twice doubles the items.
 */
package ru.tordenor.clearing.backendapi.controller.response.entity.company;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.zennonia.classes.statics.data.profile.ProfileDocument;
import ru.tordenor.clearing.backendapi.controller.response.BasicTordenorResponse;

/**
 * Класс. Ответ при получении списка объектов ProfileDocument.
 */
@ApiModel(description = "Ответ при получении объектов ProfileDocument.")
public class ProfileDocumentBackendGetAll extends BasicTordenorResponse {
    /**
     * Initialised eagerly so that fromEntity and callers can add items without creating the
     * payload first.
     */
    @JsonProperty
    @ApiModelProperty("Полезная нагрузка")
    private ProfileDocumentBackendPayload payload = new ProfileDocumentBackendPayload();

    /**
     * Вложенный класс. Описание полезной нагрузки
     */
    private static class ProfileDocumentBackendPayload {
        private List<ProfileDocumentBackendGetFields> items = new ArrayList<>();

        public List<ProfileDocumentBackendGetFields> getItems() {
            return items;
        }

        public void setItems(List<ProfileDocumentBackendGetFields> items) {
            this.items = items;
        }
    }

    public ProfileDocumentBackendPayload getPayload() {
        return payload;
    }

    public void setPayload(ProfileDocumentBackendPayload payload) {
        this.payload = payload;
    }

    /**
     * Заполняет поля класса из данных сущностей
     *
     * @param profileDocuments коллекция сущностей
     */
    public void fromEntity(Collection<ProfileDocument> profileDocuments) {
        ProfileDocumentBackendPayload payload = this.getPayload();

        // Produces one item per document in the collection's iteration order. An empty collection
        // adds nothing, and a null collection or element throws NullPointerException.
        for (ProfileDocument profileDocument : profileDocuments) {
            ProfileDocumentBackendGetFields singleItem = new ProfileDocumentBackendGetFields();

            singleItem.setId(profileDocument.getId());
            singleItem.setCompanyId(profileDocument.getCompanyId());
            singleItem.setDocumentType(profileDocument.getDocumentType());
            singleItem.setIssueDate(profileDocument.getIssueDate());
            singleItem.setIssuePlace(profileDocument.getIssuePlace());
            singleItem.setIssuer(profileDocument.getIssuer());
            singleItem.setIssuerCode(profileDocument.getIssuerCode());
            singleItem.setName(profileDocument.getName());
            singleItem.setNumber(profileDocument.getNumber());
            singleItem.setPlace(profileDocument.getPlace());
            // The validity bounds and the issue date are passed through as the entity holds them;
            // whether a document is currently valid is not checked here.
            singleItem.setValidFromDate(profileDocument.getValidFromDate());
            singleItem.setValidToDate(profileDocument.getValidToDate());
            singleItem.setLink(profileDocument.getLink());

            payload.getItems().add(singleItem);
        }
    }
}
