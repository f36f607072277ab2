/*
 * Carries one company profile document inside a gateway request. Jackson binds it from JSON,
 * mapping snake_case keys onto the fields through @JsonProperty, and @ApiModelProperty describes
 * each field for Swagger. Both date fields are parsed by LocalDateDeserializer instead of
 * Jackson's default handling. companyId is exposed through the WithCompanyId interface, so code
 * typed against that interface can read it.
 */
package ru.tordenor.clearing.gatewayapi.controller.inbound.request.company;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import io.swagger.annotations.ApiModelProperty;

import java.time.LocalDate;
import java.util.UUID;

import ru.tordenor.clearing.gatewayapi.config.deserializers.LocalDateDeserializer;
import ru.tordenor.clearing.gatewayapi.controller.inbound.request.WithCompanyId;
import ru.tordenor.clearing.gatewayapi.controller.inbound.request.WithMapId;

/**
 * Nothing in this class checks or cross-checks values, so a key absent from the JSON leaves its
 * field null.
 */
public class ProfileDocument extends WithMapId implements WithCompanyId {

    @JsonProperty("company_id")
    @ApiModelProperty(value = "Ссылка на company", example = "ef47f76c-bcea-11ed-afa1-0242ac120003")
    private UUID companyId;

    /**
     * The allowed codes exist only in the Swagger text; the field is a plain String, so a code
     * outside this list is stored unchanged.
     */
    @JsonProperty("document_type")
    @ApiModelProperty(
            value = "Тип. документа. Возможные значения:\n" +
                    "·         CNTR - Договор клиринга\n" +
                    "·         FORM - Анкета участника\n" +
                    "·         LICB - Банковская лицензия\n" +
                    "·         LICR - Брокерская лицензия\n" +
                    "·         LICD - Номер дилерской лицензии\n" +
                    "·         LICT - Номер лицензии по управлению ЦБ\n" +
                    "·         LIC\u0421 - Номер лицензии по брокерской деятельности ПФИ (производных финансовых инструментов)\n" +
                    "·         LICF - Номер лицензии форекс-дилера\n" +
                    "·         EDOC - Договор об электронном взаимодействии\n" +
                    "·         XCNT - Документ о расторжении Договора клиринга\n",
            example = "XCNT"
    )
    private String documentType;

    /**
     * The Swagger examples for both dates use day.month.year form, such as 30.12.2023, and
     * LocalDateDeserializer turns that text into a LocalDate.
     */
    @JsonProperty("issue_date")
    @JsonDeserialize(using = LocalDateDeserializer.class)
    @ApiModelProperty(value = "Дата выдачи документа", example = "30.12.2023")
    private LocalDate issueDate;

    @JsonProperty("issuer")
    @ApiModelProperty(value = "Кем выдан", example = "")
    private String issuer;

    @JsonProperty("number")
    @ApiModelProperty(value = "Номер документа", example = "122/Б")
    private String number;

    @JsonProperty("valid_to_date")
    @JsonDeserialize(using = LocalDateDeserializer.class)
    @ApiModelProperty(value = "Дата окончания срока действия", example = "30.12.2023")
    private LocalDate validToDate;

    /**
     * Held as a String rather than a UUID, so unlike companyId its format is not checked when the
     * JSON is read.
     */
    @JsonProperty("link")
    @ApiModelProperty(value = "Ссылка на документ в модуле хранения документов", example = "00cd62ba-bb30-4e9e-a8b6-7937d7492212")
    private String link;

    /**
     * Implements WithCompanyId, letting shared code get the company reference without knowing this
     * concrete type.
     */
    @Override
    public UUID getCompanyId() {
        return companyId;
    }

    public void setCompanyId(UUID companyId) {
        this.companyId = companyId;
    }

    public String getDocumentType() {
        return documentType;
    }

    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    public LocalDate getIssueDate() {
        return issueDate;
    }

    public void setIssueDate(LocalDate issueDate) {
        this.issueDate = issueDate;
    }

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public LocalDate getValidToDate() {
        return validToDate;
    }

    public void setValidToDate(LocalDate validToDate) {
        this.validToDate = validToDate;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
