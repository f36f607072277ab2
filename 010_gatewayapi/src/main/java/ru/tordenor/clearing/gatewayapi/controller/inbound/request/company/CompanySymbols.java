/*
 * Holds one company requisite, a type code and its value, as a JSON request body that Jackson
 * binds through the keys company_id, company_symbol and company_symbol_value. Each record carries
 * exactly one type and one value, so several requisites for a company need several records. The
 * type is plain text, so the list in the Swagger description documents the codes but does not
 * enforce them.
 */
package ru.tordenor.clearing.gatewayapi.controller.inbound.request.company;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.util.UUID;

import ru.tordenor.clearing.gatewayapi.controller.inbound.request.WithCompanyId;
import ru.tordenor.clearing.gatewayapi.controller.inbound.request.WithMapId;

/**
 * Implements WithCompanyId so the owning company can be read through that interface, in the same
 * way as for the other company records.
 */
public class CompanySymbols extends WithMapId implements WithCompanyId {
    /**
     * Cсылка на company
     */
    @JsonProperty("company_id")
    @ApiModelProperty(value = "Ссылка на company", example = "ef47f76c-bcea-11ed-afa1-0242ac120003")
    private UUID companyId;

    /**
     * Тип реквизита
     */
    @JsonProperty("company_symbol")
    @ApiModelProperty(value = "Тип реквизита. Возможные значения:\n" +
            "·         INN - Индивидуальный налоговый номер (ИНН)\n" +
            "·         CIO - Код иностранной организации (КИО)\n" +
            "·         OGRN - Основной государственный регистрационный номер (ОГРН)\n" +
            "·         CPP - Код причины постановки (КПП)\n" +
            "·         OCPO - Общероссийский классификатор предприятий и организаций (ОКПО)\n" +
            "·         BIC - Банковский идентификационный код (БИК)\n" +
            "·         LICB - Номер банковской лицензии (Лицензия банка)\n" +
            "·         LICR – Номер брокерской лицензии\n" +
            "·         LICD - Номер дилерской лицензии\n" +
            "·         LICT - Номер лицензии по управлению ЦБ\n" +
            "·         LICС - Номер лицензии по брокерской деятельности ПФИ (производных финансовых инструментов)\n" +
            "·         LICF - Номер лицензии форекс-дилера\n", example = "INN")
    private String companySymbol;

    /**
     * Значение реквизита
     */
    @JsonProperty("company_symbol_value")
    @ApiModelProperty(value = "Значение реквизита", example = "7702070139")
    private String companySymbolValue;

    @Override
    public UUID getCompanyId() {
        return companyId;
    }

    public void setCompanyId(UUID companyId) {
        this.companyId = companyId;
    }

    /**
     * Returns the type code as received; unknown codes and null pass through unchanged.
     */
    public String getCompanySymbol() {
        return companySymbol;
    }

    public void setCompanySymbol(String companySymbol) {
        this.companySymbol = companySymbol;
    }

    /**
     * Kept as a String rather than a number, so identifiers keep leading zeros and any letters.
     * Its format is not checked against the chosen companySymbol type.
     */
    public String getCompanySymbolValue() {
        return companySymbolValue;
    }

    public void setCompanySymbolValue(String companySymbolValue) {
        this.companySymbolValue = companySymbolValue;
    }
}
