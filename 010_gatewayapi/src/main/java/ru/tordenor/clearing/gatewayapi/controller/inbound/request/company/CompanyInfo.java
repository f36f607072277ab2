/*
 * Describes a company's general attributes in a request body. Jackson fills the six private fields
 * from the snake_case keys named in @JsonProperty, and Swagger renders the descriptions and
 * examples. The class extends nothing and only implements WithCompanyId. Because it declares no
 * constructor, Java gives it an implicit public no-arg one, which Jackson can use to create the
 * object before setting its fields. The setters store values without validation.
 */
package ru.tordenor.clearing.gatewayapi.controller.inbound.request.company;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.util.UUID;

import ru.tordenor.clearing.gatewayapi.controller.inbound.request.WithCompanyId;

public class CompanyInfo implements WithCompanyId {
    /**
     * Ссылка на company
     */
    @JsonProperty("company_id")
    @ApiModelProperty(value = "Ссылка на company", example = "ef47f76c-bcea-11ed-afa1-0242ac120003")
    private UUID companyId;

    /**
     * Юрисдикция.
     */
    @JsonProperty("country_code")
    @ApiModelProperty(value = "Юрисдикция. Цифровой код страны из классификатора ОКСМ.", example = "643")
    private Integer countryCode;

    /**
     * Признак проф. участника
     */
    @JsonProperty("professional_sign")
    @ApiModelProperty(value = "Признак проф. участника. Возможные значения:\n" +
            "·         ALWD – Да\n" +
            "·         DEND - Нет\n", example = "DNED")
    private String professionalSign;

    /**
     * Вид субъекта
     */
    @JsonProperty("legal_kind")
    @ApiModelProperty(value = "Вид субъекта. Всегда «JURD» (Юридическое лицо)", example = "JURD")
    private String legalKind;




    /**
     * Признак кредитной организации
     */
    @JsonProperty("organization_type")
    @ApiModelProperty(value = "Признак кредитной организации. Возможные значения:\n" +
            "·         «CRED» - является кредитной организацией\n" +
            "·         «NCRD» - не является кредитной организациейe\n", example = "CRED")
    private String organizationType;

    /**
     * Резидентность.
     */
    @JsonProperty("residence")
    @ApiModelProperty(value = "Резиденция. Трехсимвольный код страны из классификатора ОКСМ.", example = "RUS")
    private String residence;

    /**
     * Satisfies WithCompanyId, so shared code can pick up the company id here as it does from the
     * other company request records.
     */
    @Override
    public UUID getCompanyId() {
        return companyId;
    }

    public void setCompanyId(UUID companyId) {
        this.companyId = companyId;
    }

    /**
     * Integer rather than int, so a missing or null country_code stays null instead of becoming 0.
     * Nothing in this class keeps the numeric country code consistent with the three-letter
     * residence code.
     */
    public Integer getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(Integer countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * legalKind is documented as always JURD, but the setter accepts any string, so that value
     * holds only if callers enforce it.
     */
    public String getLegalKind() {
        return legalKind;
    }

    public void setLegalKind(String legalKind) {
        this.legalKind = legalKind;
    }

    /**
     * organizationType is passed through as received, with no check against CRED or NCRD.
     */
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

    /**
     * professionalSign is returned as set, and nothing here restricts it to the documented codes.
     */
    public String getProfessionalSign() {
        return professionalSign;
    }

    public void setProfessionalSign(String professionalSign) {
        this.professionalSign = professionalSign;
    }

}
