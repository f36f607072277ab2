/*
 * Request body for updating an existing company's descriptive data: short and full names in two
 * languages, country and classification codes, a professional sign, a description and a workflow
 * status, plus the target id. Jackson binds each private field through @JsonProperty. Swagger
 * shows every field with a Russian label except id, which is hidden from the model. toRequest()
 * copies all thirteen fields into a new CompanyInfoUpdateRequest, and getActionType() reports
 * UPDATE. No validation is overridden, so null fields reach the request as null.
 */
package ru.tordenor.clearing.backendapi.controller.request.cud.company;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import ru.tordenor.clearing.backendapi.domain.actions.IAction;
import ru.tordenor.clearing.platform.messaging.domain.ActionType;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.CompanyInfoUpdateRequest;

public class CompanyInfoUpdateAction implements IAction<CompanyInfoUpdateRequest> {

    /**
     * Hidden from the Swagger documentation but still read from JSON by Jackson. Because the field
     * is public, it can also be assigned directly.
     */
    @ApiModelProperty(hidden = true)
    @JsonProperty
    public Long id;

    @ApiModelProperty(value = "Краткое наименование компании", example = "ABCD")
    @JsonProperty
    private String shortName;

    /**
     * The example is split across two string literals joined with +. The compiler folds them into
     * one constant, which Java requires for annotation values.
     */
    @ApiModelProperty(value = "Полное наименование компании", example = "Test Компания Incorporated PlaceHolder " +
            "Text Communication")
    @JsonProperty
    private String fullName;

    @ApiModelProperty(value = "Юрисдикция", example = "ABCD")
    @JsonProperty
    private String countryCode;

    @ApiModelProperty(value = "Единоличный исполнительный орган", example = "ABCD")
    @JsonProperty
    private String corporationSoleType;

    @ApiModelProperty(value = "Вид субъекта", example = "ABCD")
    @JsonProperty
    private String legalKind;

    @ApiModelProperty(value = "Тип организации", example = "ABCD")
    @JsonProperty
    private String organizationType;

    /**
     * Documented as a country code identifier and kept separate from countryCode above. Both are
     * plain strings, and no link between them is checked here.
     */
    @ApiModelProperty(value = "Резиденция (идентификатор кода страны)", example = "ABCD")
    @JsonProperty
    private String residence;

    @ApiModelProperty(value = "Полное наименование компании на английском", example = "Test Company Incorporated")
    @JsonProperty
    private String fullNameEng;
    @ApiModelProperty(value = "Краткое наименование компании на английском", example = "Test Company Inc.")
    @JsonProperty
    private String shortNameEng;
    @ApiModelProperty(value = "Признак профессионального участника", example = "ABCD")
    @JsonProperty
    private String professionalSign;
    @ApiModelProperty(value = "Описание компании", example = "ABCD")
    @JsonProperty
    private String description;

    /**
     * Copied into the request like the other fields. Nothing here limits the value to any set of
     * statuses.
     */
    @ApiModelProperty(value = "Наименование статуса", example = "ACTV")
    @JsonProperty
    private String workflowStatus;

    /**
     * The setters are called in a different order from the field declarations. When adding a
     * field, also add its setter call here; otherwise the value is bound from JSON but silently
     * left out of the request.
     */
    @Override
    public CompanyInfoUpdateRequest toRequest() {

        CompanyInfoUpdateRequest request = new CompanyInfoUpdateRequest();
        // The id goes into the request alongside the data fields, unchecked, so a body without an
        // id produces a request with a null id.
        request.setId(id);
        request.setCorporationSoleType(corporationSoleType);
        request.setCountryCode(countryCode);

        request.setDescription(description);
        request.setProfessionalSign(professionalSign);
        request.setLegalKind(legalKind);
        request.setOrganizationType(organizationType);
        request.setResidence(residence);
        request.setShortNameEng(shortNameEng);
        request.setFullNameEng(fullNameEng);
        request.setShortName(shortName);
        request.setFullName(fullName);
        request.setWorkflowStatus(workflowStatus);

        return request;
    }

    /**
     * Hidden from the Swagger model because the action type is fixed, not supplied by the client.
     */
    @Override
    @ApiModelProperty(hidden = true)
    public ActionType getActionType() {
        return ActionType.UPDATE;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCorporationSoleType() {
        return corporationSoleType;
    }

    public void setCorporationSoleType(String corporationSoleType) {
        this.corporationSoleType = corporationSoleType;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getProfessionalSign() {
        return professionalSign;
    }

    public void setProfessionalSign(String professionalSign) {
        this.professionalSign = professionalSign;
    }

    public String getLegalKind() {
        return legalKind;
    }

    public void setLegalKind(String legalKind) {
        this.legalKind = legalKind;
    }

    public String getOrganizationType() {
        return organizationType;
    }

    public void setOrganizationType(String organizationType) {
        this.organizationType = organizationType;
    }

    public String getResidence() {
        return residence;
    }

    public void setResidence(String residence) {
        this.residence = residence;
    }

    public String getShortNameEng() {
        return shortNameEng;
    }

    public void setShortNameEng(String shortNameEng) {
        this.shortNameEng = shortNameEng;
    }

    public String getFullNameEng() {
        return fullNameEng;
    }

    public void setFullNameEng(String fullNameEng) {
        this.fullNameEng = fullNameEng;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getWorkflowStatus() {
        return workflowStatus;
    }

    public void setWorkflowStatus(String workflowStatus) {
        this.workflowStatus = workflowStatus;
    }
}
