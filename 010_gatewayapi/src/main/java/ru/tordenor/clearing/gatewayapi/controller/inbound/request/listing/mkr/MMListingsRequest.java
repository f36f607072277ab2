/*
 * Request body for an MKR listings exchange: a CommonRequest holding five lists that Jackson fills
 * from snake_case JSON keys. The lists are exchange instruments, their trading modes, and three
 * reference directories: auction or bidding type, currency codes and MKR trading modes. Each list
 * starts empty, and each getter hands back the stored list itself rather than a copy.
 */
package ru.tordenor.clearing.gatewayapi.controller.inbound.request.listing.mkr;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

import ru.tordenor.clearing.gatewayapi.controller.inbound.request.CommonRequest;

public class MMListingsRequest extends CommonRequest {




    /**
     * Every list starts as an empty ArrayList, so a body that omits a key yields an empty list
     * rather than null. An explicit JSON null or a setter call can still replace it with null.
     */
    @JsonProperty("exchange_instrument")
    @ApiModelProperty("Список инструментов")
    private List<ExchangeInstrument> exchangeInstrumentList = new ArrayList<>();@JsonProperty("dir_auction_bidding_type")


    @ApiModelProperty("Справочник «Тип аукциона или торгов»")
    private List<DirAuctionBiddingType> dirAuctionBiddingTypeList = new ArrayList<>();@JsonProperty("dir_currency_code")


    @ApiModelProperty("Справочник «Коды валют»")
    private List<DirCurrencyCode> dirCurrencyCodeList = new ArrayList<>();@JsonProperty("trading_mode")


    @ApiModelProperty("Список режимов торгов Спецификации биржевого инструмента")
    private List<TradingMode> tradingModeList = new ArrayList<>();@JsonProperty("dir_trading_mode_mkr")


    @ApiModelProperty("Справочник «Режимы торгов МКР»")
    private List<DirTradingModeMkr> dirTradingModeMkrList = new ArrayList<>();

    public List<ExchangeInstrument> getExchangeInstrumentList() {
        return exchangeInstrumentList;
    }

    /**
     * Each setter stores the passed list reference as given, so later changes the caller makes to
     * that list show through the getter.
     */
    public void setExchangeInstrumentList(List<ExchangeInstrument> exchangeInstrumentList) {
        this.exchangeInstrumentList = exchangeInstrumentList;
    }

    public List<DirAuctionBiddingType> getDirAuctionBiddingTypeList() {
        return dirAuctionBiddingTypeList;
    }

    public void setDirAuctionBiddingTypeList(List<DirAuctionBiddingType> dirAuctionBiddingTypeList) {
        this.dirAuctionBiddingTypeList = dirAuctionBiddingTypeList;
    }

    public List<DirCurrencyCode> getDirCurrencyCodeList() {
        return dirCurrencyCodeList;
    }

    public void setDirCurrencyCodeList(List<DirCurrencyCode> dirCurrencyCodeList) {
        this.dirCurrencyCodeList = dirCurrencyCodeList;
    }

    public List<TradingMode> getTradingModeList() {
        return tradingModeList;
    }

    public void setTradingModeList(List<TradingMode> tradingModeList) {
        this.tradingModeList = tradingModeList;
    }

    public List<DirTradingModeMkr> getDirTradingModeMkrList() {
        return dirTradingModeMkrList;
    }

    public void setDirTradingModeMkrList(List<DirTradingModeMkr> dirTradingModeMkrList) {
        this.dirTradingModeMkrList = dirTradingModeMkrList;
    }
}
