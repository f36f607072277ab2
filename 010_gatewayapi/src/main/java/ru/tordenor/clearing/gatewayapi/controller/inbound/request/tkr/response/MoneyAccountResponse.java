/*
 * Jackson data holder pairing a currency code with an account, read from the keys "curr_code" and
 * "account".
 */
package ru.tordenor.clearing.gatewayapi.controller.inbound.request.tkr.response;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MoneyAccountResponse {
    @JsonProperty("curr_code")
    private String currCode;
    @JsonProperty("account")
    private String account;
}
