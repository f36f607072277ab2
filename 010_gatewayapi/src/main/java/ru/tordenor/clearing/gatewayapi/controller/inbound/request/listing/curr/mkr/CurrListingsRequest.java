/*
 * Request body that carries a list of currency instruments under the JSON key
 * currency_specification, alongside whatever CommonRequest contributes.
 */
package ru.tordenor.clearing.gatewayapi.controller.inbound.request.listing.curr.mkr;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

import ru.tordenor.clearing.gatewayapi.controller.inbound.request.CommonRequest;

public class CurrListingsRequest extends CommonRequest {

    @JsonProperty("currency_specification")
    @ApiModelProperty("Список инструментов")
    private List<CurrencyInstrument> currencyInstrumentList = new ArrayList<>();

    public List<CurrencyInstrument> getCurrencyInstrumentList() {
        return currencyInstrumentList;
    }

    public void setCurrencyInstrumentList(List<CurrencyInstrument> currencyInstrumentList) {
        this.currencyInstrumentList = currencyInstrumentList;
    }
}
