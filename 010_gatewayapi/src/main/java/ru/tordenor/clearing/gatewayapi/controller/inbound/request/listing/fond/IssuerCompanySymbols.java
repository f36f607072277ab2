/*
 * Carries one identifying code of an issuer company from an inbound listing request as a pair.
 * companySymbol names which identifier it is, and companySymbolValue holds its value. Each object
 * holds a single pair, so an issuer with several identifiers arrives as several objects sharing
 * the same company_id. That company_id is also exposed through WithCompanyId.
 */
package ru.tordenor.clearing.gatewayapi.controller.inbound.request.listing.fond;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.UUID;

import ru.tordenor.clearing.gatewayapi.controller.inbound.request.WithCompanyId;
import ru.tordenor.clearing.gatewayapi.controller.inbound.request.WithMapId;

@ApiModel(value = "Реквизиты компании эмитента")
public class IssuerCompanySymbols extends WithMapId implements WithCompanyId {


    @JsonProperty("company_id")
    @ApiModelProperty(value = "Ссылка на company", example = "ef47f76c-bcea-11ed-afa1-0242ac120003")
    private UUID companyId;

    /**
     * The documented codes are OCVD, INN, CPP, OCPO, BIC, OGRN and CIO. The field is a plain
     * String, so an unlisted code passes through unchanged.
     */
    @JsonProperty("company_symbol")
    @ApiModelProperty(value = "Передавать строки:\n" +
                              "·    OCVD\n" +
                              "·    INN\n" +
                              "·    CPP\n" +
                              "·    OCPO\n" +
                              "·    BIC\n" +
                              "·    OGRN\n" +
                              "·    CIO\n",
                      example = "INN")
    private String companySymbol;

    /**
     * As a String, the value keeps any leading zeros and its exact length. Its meaning depends on
     * companySymbol: with INN it is the company's INN, such as 7702070139.
     */
    @JsonProperty("company_symbol_value")
    @ApiModelProperty(value = "Значения для company_symbol:\n" +
                              "Для OCVD - Регистрационные данные\\ОКВЭД\n" +
                              "Для INN - Основные сведения\\ИНН\n" +
                              "Для CIO - Основные сведения\\CIO\n" +
                              "Для CPP - Основные сведения\\КПП\n" +
                              "Для OCPO - Основные сведения\\ОКПО\n" +
                              "Для BIC - Основные сведения\\БИК\n" +
                              "Для OGRN - Основные сведения\\ОГРН\n", example = "7702070139")
    private String companySymbolValue;

    /**
     * Satisfies WithCompanyId and returns null when company_id was absent from the JSON.
     */
    @Override
    public UUID getCompanyId() {
        return companyId;
    }

    public void setCompanyId(UUID companyId) {
        this.companyId = companyId;
    }

    public String getCompanySymbol() {
        return companySymbol;
    }

    public void setCompanySymbol(String companySymbol) {
        this.companySymbol = companySymbol;
    }

    public String getCompanySymbolValue() {
        return companySymbolValue;
    }

    public void setCompanySymbolValue(String companySymbolValue) {
        this.companySymbolValue = companySymbolValue;
    }

}
