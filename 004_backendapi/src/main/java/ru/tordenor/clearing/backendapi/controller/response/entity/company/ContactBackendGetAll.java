/*
 * Turns a collection of Contact entities into a response whose JSON holds them under
 * payload.items, one ContactBackendGetFields per contact with its id, company id, contact type and
 * value. fromEntity appends to the list created with the payload, so items build up across
 * repeated calls.
 */
package ru.tordenor.clearing.backendapi.controller.response.entity.company;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.zennonia.classes.statics.data.profile.Contact;
import ru.tordenor.clearing.backendapi.controller.response.BasicTordenorResponse;

/**
 * Класс. Ответ при получении списка объектов Contact.
 */
@ApiModel(description = "Ответ при получении объектов CompanySymbols.")
public class ContactBackendGetAll extends BasicTordenorResponse {
    /**
     * Created with the object so that fromEntity can add to it directly; replacing it through
     * setPayload swaps out the whole list.
     */
    @JsonProperty
    @ApiModelProperty("Полезная нагрузка")
    private ContactBackendPayload payload = new ContactBackendPayload();

    /**
     * Вложенный класс. Описание полезной нагрузки
     */
    private static class ContactBackendPayload {
        private List<ContactBackendGetFields> items = new ArrayList<>();

        public List<ContactBackendGetFields> getItems() {
            return items;
        }

        public void setItems(List<ContactBackendGetFields> items) {
            this.items = items;
        }
    }

    public ContactBackendPayload getPayload() {
        return payload;
    }

    public void setPayload(ContactBackendPayload payload) {
        this.payload = payload;
    }

    /**
     * Заполняет поля класса из данных сущностей
     *
     * @param contacts коллекция сущностей
     */
    public void fromEntity(Collection<Contact> contacts) {
        ContactBackendPayload payload = this.getPayload();

        // Each contact becomes exactly one item, in the collection's iteration order; a null
        // collection or element throws NullPointerException.
        for (Contact contact : contacts) {
            ContactBackendGetFields singleItem = new ContactBackendGetFields();

            singleItem.setId(contact.getId());
            singleItem.setCompanyId(contact.getCompanyId());
            singleItem.setContactType(contact.getContactType());
            singleItem.setContactValue(contact.getContactValue());

            // Type and value are copied unchanged, with no filtering of empty or duplicate
            // contacts.
            payload.getItems().add(singleItem);
        }
    }
}
