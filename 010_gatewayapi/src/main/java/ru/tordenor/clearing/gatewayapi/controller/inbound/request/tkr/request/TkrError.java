/*
 * Per-client error entry from the errors array of TkrRequest. It names the client by trading code,
 * client code and TKR code, together with the error message.
 */
package ru.tordenor.clearing.gatewayapi.controller.inbound.request.tkr.request;

import com.fasterxml.jackson.annotation.JsonProperty;

public class TkrError {

    /**
     * This is an Integer, unlike the Long used for trading_code in InfoAccount. A code above
     * Integer.MAX_VALUE therefore fails to deserialize into this class.
     */
    @JsonProperty("trading_code")
    private Integer tradingCode;
    @JsonProperty("client_code")
    private String clientCode;
    @JsonProperty("tkr_code")
    private String tkrCode;
    @JsonProperty("error_message")
    private String errorMessage;

    public Integer getTradingCode() {
        return tradingCode;
    }

    public void setTradingCode(Integer tradingCode) {
        this.tradingCode = tradingCode;
    }

    public String getClientCode() {
        return clientCode;
    }

    public void setClientCode(String clientCode) {
        this.clientCode = clientCode;
    }

    public String getTkrCode() {
        return tkrCode;
    }

    public void setTkrCode(String tkrCode) {
        this.tkrCode = tkrCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
