/*
 * Represents one contact entry for a company, a type code and its value. Jackson binds it from the
 * JSON keys company_id, contact_type and contact_value, and Swagger documents it.
 */
package ru.tordenor.clearing.gatewayapi.controller.inbound.request.company;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.util.UUID;

import ru.tordenor.clearing.gatewayapi.controller.inbound.request.WithCompanyId;
import ru.tordenor.clearing.gatewayapi.controller.inbound.request.WithMapId;

/**
 * Implementing WithCompanyId lets callers reach the owning company's id without knowing this
 * concrete type.
 */
public class Contact extends WithMapId implements WithCompanyId {

    /**
     * Ссылка на компанию
     */
    @JsonProperty("company_id")
    @ApiModelProperty(value = "Ссылка на компанию", example = "ef47f76c-bcea-11ed-afa1-0242ac120003")
    private UUID companyId;

    /**
     * Тип контакта
     */
    @JsonProperty("contact_type")
    @ApiModelProperty(value = "Тип контакта. Возможные значения:\n" +
            "·         ADRS – адрес участника\n" +
            "·         MAIL - Электронная почта участника клиринга\n" +
            "·         PHON – Телефон участника клиринга\n" +
            "·         FAX – факс участника клиринга\n", example = "MAIL")
    private String contactType;


    /**
     * Значение контакта
     */
    @JsonProperty("contact_value")
    @ApiModelProperty(value = "Значение контакта", example = "example@ya.ru")
    private String contactValue;

    @Override
    public UUID getCompanyId() {
        return companyId;
    }

    public void setCompanyId(UUID companyId) {
        this.companyId = companyId;
    }

    /**
     * contactType is stored as sent; nothing here checks it against ADRS, MAIL, PHON or FAX.
     */
    public String getContactType() {
        return contactType;
    }

    public void setContactType(String contactType) {
        this.contactType = contactType;
    }

    /**
     * Free text whose meaning depends on contactType: an address, e-mail, phone or fax number. No
     * format is checked.
     */
    public String getContactValue() {
        return contactValue;
    }

    public void setContactValue(String contactValue) {
        this.contactValue = contactValue;
    }
}
