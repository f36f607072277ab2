/*
 * Builds the flat company-profile view returned to the backend by merging two sources into one
 * Jackson-serialised object. The static fromEntity reads a Company and its CompanyInfo profile.
 * Identifiers, classification codes, the description and the English names come from the profile.
 * The local-language names, the trading, clearing and registration codes and the workflow status
 * come from the Company itself. Every field is a plain property with a getter and setter, so the
 * object can also be filled by hand or by a deserialiser, and a missing company or profile yields
 * null rather than a half-filled object.
 */
package ru.tordenor.clearing.backendapi.controller.response.entity.company;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.profile.CompanyInfo;

/**
 * Класс. Параметры объекта, которые возвращаются на backend.
 */
public class CompanyInfoBackendGetFields {
    /**
     * Identifier of the profile record, taken from CompanyInfo.getId() rather than the company's
     * own identifier; it is boxed, so it stays null when the profile has none.
     */
    @JsonProperty
    @ApiModelProperty("Идентификатор записи")
    private Long id;

    /**
     * Company identifier as stored on the profile, not read from Company directly.
     */
    @JsonProperty
    @ApiModelProperty("Идентификатор компании")
    private Long companyId;

    @JsonProperty
    @ApiModelProperty("Код единоличного исполнительного органа")
    private String corporationSoleType;

    @JsonProperty
    @ApiModelProperty("Код юрисдикции")
    private String countryCode;

    @JsonProperty
    @ApiModelProperty("Описание компании")
    private String description;

    @JsonProperty
    @ApiModelProperty("Код признака профессионального участника")
    private String professionalSign;

    @JsonProperty
    @ApiModelProperty("Код вида субъекта")
    private String legalKind;

    @JsonProperty
    @ApiModelProperty("Код типа организации")
    private String organizationType;

    @JsonProperty
    @ApiModelProperty("Код резиденции")
    private String residence;

    /**
     * Unlike the English names below, both local-language names are filled from Company, not from
     * the profile.
     */
    @JsonProperty
    @ApiModelProperty("Краткое наименование компании")
    private String shortName;

    @JsonProperty
    @ApiModelProperty("Полное наименование компании")
    private String fullName;

    /**
     * The English names are filled from the profile, so they come from a different source than
     * shortName and fullName.
     */
    @JsonProperty
    @ApiModelProperty("Краткое наименование компании на английском")
    private String shortNameEng;

    @JsonProperty
    @ApiModelProperty("Краткое наименование компании на английском")
    private String fullNameEng;

    /**
     * The trading, clearing and registration codes are copied from Company in fromEntity.
     */
    @JsonProperty
    @ApiModelProperty("Код участника торгов")
    private String tradingCode;

    @JsonProperty
    @ApiModelProperty("Код участника клиринга")
    private String clearingCode;

    @JsonProperty
    @ApiModelProperty("Регистрационный код участника")
    private String registrationCode;

    /**
     * Copied from Company.getWorkflowStatus() as is; no mapping of status codes happens here.
     */
    @JsonProperty
    @ApiModelProperty("Наименование статуса")
    private String workflowStatus;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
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

    public String getTradingCode() {
        return tradingCode;
    }

    public void setTradingCode(String tradingCode) {
        this.tradingCode = tradingCode;
    }

    public String getClearingCode() {
        return clearingCode;
    }

    public void setClearingCode(String clearingCode) {
        this.clearingCode = clearingCode;
    }

    public String getRegistrationCode() {
        return registrationCode;
    }

    public void setRegistrationCode(String registrationCode) {
        this.registrationCode = registrationCode;
    }

    public String getWorkflowStatus() {
        return workflowStatus;
    }

    public void setWorkflowStatus(String workflowStatus) {
        this.workflowStatus = workflowStatus;
    }

    /**
     * Заполняет поля класса из данных сущности
     *
     * @param company сущность
     * @return заполненный класс
     */
    public static CompanyInfoBackendGetFields fromEntity(Company company) {
        // Both checks are needed because the profile supplies half of the fields, so without it
        // nothing is built and callers receive null, which they must handle before serialising.
        if (company == null || company.getProfile() == null) {
            return null;
        }

        // The profile is read once and reused for every profile-sourced field; any field whose
        // getter returns null stays null in the result.
        CompanyInfo info = company.getProfile();
        CompanyInfoBackendGetFields fields = new CompanyInfoBackendGetFields();
        fields.setId(info.getId());
        fields.setCompanyId(info.getCompanyId());
        fields.setCorporationSoleType(info.getCorporationSoleType());
        fields.setCountryCode(info.getCountryCode());
        fields.setDescription(info.getDescription());
        fields.setProfessionalSign(info.getProfessionalSign());
        fields.setLegalKind(info.getLegalKind());
        fields.setOrganizationType(info.getOrganizationType());
        fields.setResidence(info.getResidence());
        fields.setShortNameEng(info.getShortNameEng());
        fields.setFullNameEng(info.getFullNameEng());

        // From here on the values come from the Company itself. For example, a company with
        // shortName set whose profile lacks shortNameEng produces shortName filled and
        // shortNameEng null.
        fields.setShortName(company.getShortName());
        fields.setFullName(company.getFullName());
        fields.setTradingCode(company.getTradingCode());
        fields.setClearingCode(company.getClearingCode());
        fields.setRegistrationCode(company.getRegistrationCode());
        fields.setWorkflowStatus(company.getWorkflowStatus());

        // A new instance is returned on each call; nothing is cached or shared between calls.
        return fields;
    }
}
