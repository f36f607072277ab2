/*
 * Holds one currency entry of the listing request, mapping the JSON keys id, currency_code and
 * currency_code_numeric onto fields with plain accessors and no custom deserialization.
 */
package ru.tordenor.clearing.gatewayapi.controller.inbound.request.listing.fond;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.util.UUID;

public class Currency {
    /**
     * All three fields start as null and stay null when their keys are absent from the JSON.
     */
    @JsonProperty("id")
    @ApiModelProperty(value = "Ссылка на security", example = "ef47f76c-bcea-11ed-afa1-0242ac120005")
    private UUID id;

    @JsonProperty("currency_code")
    @ApiModelProperty(value = "Значение из справочника «Коды валют» (dir_currency_code) dir_currency_code.letter_code", example = "RUB")
    private String currencyCode;

    /**
     * Kept as a String rather than a number, so a code such as 643 arrives as text and any leading
     * zeros in a three-digit code survive unchanged.
     */
    @JsonProperty("currency_code_numeric")
    @ApiModelProperty(value = "Значение из справочника «Коды валют» (dir_currency_code) dir_currency_code.numeric_code", example = "643")
    private String currencyCodeNumeric;

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getCurrencyCodeNumeric() {
        return currencyCodeNumeric;
    }

    public void setCurrencyCodeNumeric(String currencyCodeNumeric) {
        this.currencyCodeNumeric = currencyCodeNumeric;
    }
}
