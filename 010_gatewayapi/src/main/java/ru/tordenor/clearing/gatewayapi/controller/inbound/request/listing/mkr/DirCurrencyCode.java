/*
 * Pairs the letter form and the numeric form of one currency code as plain strings, which Jackson
 * binds from letter_code and numeric_code.
 */
package ru.tordenor.clearing.gatewayapi.controller.inbound.request.listing.mkr;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

public class DirCurrencyCode {


    @JsonProperty("letter_code")
    @ApiModelProperty(value = "Символьный код валюты", example = "RUB")
    private String letterCode;

    /**
     * Kept as a String, so a code with leading zeros such as "036" keeps all three characters
     * instead of becoming the number 36.
     */
    @JsonProperty("numeric_code")
    @ApiModelProperty(value = "Численный код валюты", example = "643")
    private String numericCode;


    public String getLetterCode() {
        return letterCode;
    }

    public void setLetterCode(String letterCode) {
        this.letterCode = letterCode;
    }

    public String getNumericCode() {
        return numericCode;
    }

    public void setNumericCode(String numericCode) {
        this.numericCode = numericCode;
    }
}
