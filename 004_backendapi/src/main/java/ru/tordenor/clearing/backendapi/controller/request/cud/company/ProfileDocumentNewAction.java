/*
 * Carries a new company profile document, with its type, number, issuer details, validity dates
 * and a link, from the API body into a ProfileDocumentNewRequest marked NEW. Jackson binds the
 * private fields directly through @JsonProperty, as the class has no getters or setters for them.
 * The three dates are LocalDate values whose JSON text is read and written by the platform's
 * LocalDate serializer pair named on each field. toRequest copies all twelve fields across with no
 * checks.
 */
package ru.tordenor.clearing.backendapi.controller.request.cud.company;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import io.swagger.annotations.ApiModelProperty;

import java.time.LocalDate;

import ru.tordenor.clearing.backendapi.domain.actions.IAction;
import ru.tordenor.clearing.platform.messaging.domain.ActionType;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.ProfileDocumentNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.json.deserialize.LocalDateDeserializer;
import ru.tordenor.clearing.platform.messaging.domain.json.serialize.LocalDateSerializer;

public class ProfileDocumentNewAction implements IAction<ProfileDocumentNewRequest> {
    @ApiModelProperty(value = "Идентификатор Компании", example = "123")
    @JsonProperty
    private Long companyId;

    @ApiModelProperty(value = "Идентификатор типа документа", example = "ABCD")
    @JsonProperty
    private String documentType;

    /**
     * The serializer and deserializer are set per field, so each date field needs both
     * annotations; dropping one leaves only that direction to the ObjectMapper's default handling.
     */
    @ApiModelProperty(value = "Дата выдачи", example = "2022-12-25")
    @JsonSerialize(using = LocalDateSerializer.class)
    @JsonDeserialize(using = LocalDateDeserializer.class)
    @JsonProperty
    private LocalDate issueDate;

    @ApiModelProperty(value = "Место выдачи", example = "Example string")
    @JsonProperty
    private String issuePlace;

    @ApiModelProperty(value = "Кем выдан", example = "Example string")
    @JsonProperty
    private String issuer;

    @ApiModelProperty(value = "Код выдавшего органа", example = "Example string")
    @JsonProperty
    private String issuerCode;

    @ApiModelProperty(value = "Наименование", example = "Example string")
    @JsonProperty
    private String name;

    @ApiModelProperty(value = "Номер", example = "Example string")
    @JsonProperty
    private String number;

    @ApiModelProperty(value = "Место", example = "Example string")
    @JsonProperty
    private String place;

    /**
     * Nothing here checks that validFromDate falls on or before validToDate; both dates are copied
     * exactly as given.
     */
    @ApiModelProperty(value = "Дата начала срока действия", example = "2022-12-25")
    @JsonSerialize(using = LocalDateSerializer.class)
    @JsonDeserialize(using = LocalDateDeserializer.class)
    @JsonProperty
    private LocalDate validFromDate;

    @ApiModelProperty(value = "Дата окончания срока действия", example = "2022-12-25")
    @JsonSerialize(using = LocalDateSerializer.class)
    @JsonDeserialize(using = LocalDateDeserializer.class)
    @JsonProperty
    private LocalDate validToDate;

    @ApiModelProperty(value = "Ссылка на документ", example = "Example string")
    @JsonProperty
    private String link;

    /**
     * Returns a new request on each call holding the same references; any field missing from the
     * JSON arrives as null.
     */
    @Override
    public ProfileDocumentNewRequest toRequest() {
        var request = new ProfileDocumentNewRequest();

        request.setCompanyId(this.companyId);
        request.setDocumentType(this.documentType);
        request.setIssueDate(this.issueDate);
        request.setIssuePlace(this.issuePlace);
        request.setIssuer(this.issuer);
        request.setIssuerCode(this.issuerCode);
        request.setName(this.name);
        request.setNumber(this.number);
        request.setPlace(this.place);
        request.setValidFromDate(this.validFromDate);
        request.setValidToDate(this.validToDate);
        request.setLink(this.link);

        return request;
    }

    /**
     * Hidden so the constant action kind is kept out of the documented model.
     */
    @Override
    @ApiModelProperty(hidden = true)
    public ActionType getActionType() {
        return ActionType.NEW;
    }
}
