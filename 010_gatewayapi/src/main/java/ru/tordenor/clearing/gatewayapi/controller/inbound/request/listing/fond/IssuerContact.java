/*
 * Carries one contact entry of an issuing company in an inbound request. Jackson binds the
 * snake_case JSON keys to the three fields, and the Swagger annotations document them for clients.
 * The inherited WithMapId base and the WithCompanyId interface let shared code reach the owning
 * company's UUID without knowing this type.
 */
package ru.tordenor.clearing.gatewayapi.controller.inbound.request.listing.fond;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.UUID;

import ru.tordenor.clearing.gatewayapi.controller.inbound.request.WithCompanyId;
import ru.tordenor.clearing.gatewayapi.controller.inbound.request.WithMapId;

@ApiModel(value="Контакты компании эмитента")
public class IssuerContact extends WithMapId implements WithCompanyId {

    @JsonProperty("company_id")
    @ApiModelProperty(value = "Ссылка на company", example = "ef47f76c-bcea-11ed-afa1-0242ac120003")
    private UUID companyId;

    /**
     * A plain String rather than an enum, so this class accepts any text, including null or an
     * unlisted code. The list of codes in the description documents the field for clients and is
     * not checked here.
     */
    @JsonProperty("contact_type")
    @ApiModelProperty(value =
            "Передавать строки:\n" +
            "·       ADRS\n" +
            "·       POST\n" +
            "·       CONT\n" +
            "·       MAIL\n" +
            "·       GDIR\n" +
            "·       TRST\n" +
            "·       FAX\n" +
            "·       INFO\n" +
            "·       WEB\n", example = "WEB")
    private String contactType;

    /**
     * Free text whose layout depends on contactType. For the composite kinds, the description asks
     * clients to join several parts into one string with a comma and a space, and this class
     * stores that string unsplit.
     */
    @JsonProperty("contact_value")
    @ApiModelProperty(value =
            "Значения для contact_type:\n" +
                    "Для ADRS - Контакты\\Юридический адрес\n" +
                    "Для POST - Контакты\\Почтовый адрес\n" +
                    "Для CONT - Контакты\\ФИО контактного лица\n" +
                    "Для MAIL - Контакты\\Адрес электронной почты\n" +
                    "Для GDIR - Контакты\\ФИО руководителя + «, » + Должность руководителя + «, » + Телефон руководителя\n" +
                    "Для TRST - Контакты\\ФИО отв. за фондовую деятельность + «, » + Должность отв. за фондовую деятельность + «, » + Телефон отв. за фондовую деятельность\n" +
                    "Для FAX - Контакты\\Факс\n" +
                    "Для INFO - Контакты\\ФИО контактного лица + «, » + Должность контактного лица + «, » + Эл. почта контактного лица + «, » + Телефон контактного лица\n" +
                    "Для WEB - Контакты\\Веб-сайт\n", example = "test.org")
    private String contactValue;

    /**
     * Fulfils WithCompanyId, so callers typed against that interface read the same UUID that
     * Jackson filled from company_id. It is null when the key is absent from the JSON.
     */
    @Override
    public UUID getCompanyId() {
        return companyId;
    }

    public void setCompanyId(UUID companyId) {
        this.companyId = companyId;
    }

    public String getContactType() {
        return contactType;
    }

    public void setContactType(String contactType) {
        this.contactType = contactType;
    }

    public String getContactValue() {
        return contactValue;
    }

    public void setContactValue(String contactValue) {
        this.contactValue = contactValue;
    }
}
