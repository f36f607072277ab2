/*
 * Holds an issuer's profile from an inbound listing request: country, legal form,
 * credit-organization flag, residence and English names. It is tied to its issuer only by
 * companyId, which is exposed through WithCompanyId. Unlike IssuerCompany and
 * IssuerCompanySymbols, it does not extend WithMapId. Jackson fills it from snake_case keys and
 * Swagger documents it, and no field is validated or defaulted.
 */
package ru.tordenor.clearing.gatewayapi.controller.inbound.request.listing.fond;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.UUID;

import ru.tordenor.clearing.gatewayapi.controller.inbound.request.WithCompanyId;

@ApiModel(value = "Профиль компании эмитента")
public class IssuerCompanyInfo implements WithCompanyId {

    /**
     * Reference to the issuing company, left null if company_id is missing from the JSON.
     */
    @JsonProperty("company_id")
    @ApiModelProperty(value = "Ссылка на company", example = "ef47f76c-bcea-11ed-afa1-0242ac120003")
    private UUID companyId;

    /**
     * countryCode and legalKind are each documented with a single value, RUS and JURD, yet both
     * accept any string.
     */
    @JsonProperty("country_code")
    @ApiModelProperty(value = "RUS", example = "RUS")
    private String countryCode;

    @JsonProperty("legal_kind")
    @ApiModelProperty(value = "JURD", example = "JURD")
    private String legalKind;

    /**
     * Encodes a boolean from the source record as text: CRED when the company is a credit
     * organization and NCRD when it is not.
     */
    @JsonProperty("organization_type")
    @ApiModelProperty(value = "«CRED», если Основные сведения\\Кредитная организация = true\n" +
                              "«NCRD», если Основные сведения\\Кредитная организация = false\n", example = "CRED")
    private String organizationType;

    /**
     * A three-letter country code from the OKSM classifier. It is held apart from countryCode, so
     * the two may differ.
     */
    @JsonProperty("residence")
    @ApiModelProperty(value = "Резиденция. Трехсимвольный код страны из классификатора ОКСМ.", example = "RUS")
    private String residence;

    @JsonProperty("short_name_eng")
    @ApiModelProperty(value = "Основные сведения\\Сокращенное наименование на английском языке", example = "VTB (PJSC)")
    private String shortNameEng;

    @JsonProperty("full_name_eng")
    @ApiModelProperty(value = "Основные сведения\\Полное наименование на английском языке", example = "VTB (public joint stock company)")
    private String fullNameEng;

    /**
     * Satisfies WithCompanyId so shared code can read the issuer reference.
     */
    @Override
    public UUID getCompanyId() {
        return companyId;
    }

    public void setCompanyId(UUID companyId) {
        this.companyId = companyId;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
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
}
