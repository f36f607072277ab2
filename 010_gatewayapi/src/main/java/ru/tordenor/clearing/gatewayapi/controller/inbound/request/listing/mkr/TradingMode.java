/*
 * One trading-mode entry of an MKR listing: it ties an exchange instrument to an MKR trading mode
 * and a trading currency, all as UUID references, and adds a deletion flag. The resolved
 * DirTradingModeMkr object is not part of the JSON and is set only through its setter.
 */
package ru.tordenor.clearing.gatewayapi.controller.inbound.request.listing.mkr;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.util.UUID;

import ru.tordenor.clearing.gatewayapi.controller.inbound.request.WithMapId;

public class TradingMode extends WithMapId {

    @JsonProperty("exchange_instrument_id")
    @ApiModelProperty(value = "Ссылка на exchange_instrument",
            example = "ef47f76c-bcea-11ed-afa1-0242ac120002")
    private UUID exchangeInstrumentId;

    @JsonProperty("Ссылка на trading_mode")
    @ApiModelProperty(value = "Ссылка на trading_mode_mkr",
            example = "ef47f76c-bcea-11ed-afa1-0242ac120006")
    private UUID tradingModeId;

    /**
     * This value is parsed as a UUID, like the other references, even though its description
     * mentions letter_code. A string in the JSON that is not a UUID makes Jackson reject the body.
     */
    @JsonProperty("trading_currency_letter_code")
    @ApiModelProperty(value = "Валюта торгов. Ссылка на dir_currency_code (letter_code)",
            example = "ef47f76c-bcea-11ed-afa1-0242ac120005")
    private UUID tradingCurrencyLetterCode;

    /**
     * This is a boxed Boolean, so it is null when is_deleted is absent. Callers must check for
     * null before unboxing it.
     */
    @JsonProperty("is_deleted")
    @ApiModelProperty(value = "true, если Режим торгов удален\n" +
            "false, если Режим торгов не удален\n",
            example = "true")
    private Boolean isDeleted;

    /**
     * This field is excluded from JSON and hidden from Swagger. It stays null after
     * deserialization until code calls setDirTradingModeMkr.
     */
    @JsonIgnore
    @ApiModelProperty(hidden = true)
    private DirTradingModeMkr dirTradingModeMkr;

    public UUID getExchangeInstrumentId() {
        return exchangeInstrumentId;
    }

    public void setExchangeInstrumentId(UUID exchangeInstrumentId) {
        this.exchangeInstrumentId = exchangeInstrumentId;
    }

    public UUID getTradingModeId() {
        return tradingModeId;
    }

    public void setTradingModeId(UUID tradingModeId) {
        this.tradingModeId = tradingModeId;
    }

    public UUID getTradingCurrencyLetterCode() {
        return tradingCurrencyLetterCode;
    }

    public void setTradingCurrencyLetterCode(UUID tradingCurrencyLetterCode) {
        this.tradingCurrencyLetterCode = tradingCurrencyLetterCode;
    }

    public Boolean getDeleted() {
        return isDeleted;
    }

    public void setDeleted(Boolean deleted) {
        isDeleted = deleted;
    }

    public DirTradingModeMkr getDirTradingModeMkr() {
        return dirTradingModeMkr;
    }

    public void setDirTradingModeMkr(DirTradingModeMkr dirTradingModeMkr) {
        this.dirTradingModeMkr = dirTradingModeMkr;
    }
}
