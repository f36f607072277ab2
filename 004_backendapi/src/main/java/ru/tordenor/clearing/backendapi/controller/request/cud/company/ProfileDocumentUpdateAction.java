/*
 * Maps a change to an existing company profile document into a ProfileDocumentUpdateRequest
 * labelled UPDATE. It holds the same twelve document fields as ProfileDocumentNewAction plus an id
 * that names the document, all bound by Jackson through @JsonProperty on private fields. Dates
 * pass through the platform LocalDate serializer and deserializer in both directions. Only id has
 * accessors, so other code can set just the id through methods.
 */
package ru.tordenor.clearing.backendapi.controller.request.cud.company;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import io.swagger.annotations.ApiModelProperty;

import java.time.LocalDate;

import ru.tordenor.clearing.backendapi.domain.actions.IAction;
import ru.tordenor.clearing.platform.messaging.domain.ActionType;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.ProfileDocumentUpdateRequest;
import ru.tordenor.clearing.platform.messaging.domain.json.deserialize.LocalDateDeserializer;
import ru.tordenor.clearing.platform.messaging.domain.json.serialize.LocalDateSerializer;

public class ProfileDocumentUpdateAction implements IAction<ProfileDocumentUpdateRequest> {

    /**
     * Private here, unlike the public id fields in the other update actions, and hidden from the
     * API model; it is still bound from JSON and copied into the request as is.
     */
    @ApiModelProperty(hidden = true)
    @JsonProperty
    private Long id;

    @ApiModelProperty(value = "Идентификатор Компании", example = "123")
    @JsonProperty
    private Long companyId;

    @ApiModelProperty(value = "Идентификатор типа документа", example = "ABCD")
    @JsonProperty
    private String documentType;

    /**
     * Both annotations select the platform classes for this field; removing either leaves that
     * direction to whatever default the ObjectMapper applies.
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
     * Copies thirteen values into a new request without validation; omitted properties become null
     * and validFromDate is not compared with validToDate.
     */
    @Override
    public ProfileDocumentUpdateRequest toRequest() {
        var request = new ProfileDocumentUpdateRequest();

        request.setId(this.id);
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
     * Hidden so the fixed UPDATE kind is not shown as a model property.
     */
    @Override
    @ApiModelProperty(hidden = true)
    public ActionType getActionType() {
        return ActionType.UPDATE;
    }

    /**
     * Hidden so the getter does not bring id back into the documented model, matching the hidden
     * flag on the field; setId lets other code supply the id before toRequest runs.
     */
    @ApiModelProperty(hidden = true)
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
