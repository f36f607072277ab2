/*
 * Describes one trading-mode entry, made up of an id, a trading code, a name, settlement codes and
 * a deletion flag. Jackson binds it from snake_case JSON keys, and Swagger annotations supply the
 * API description.
 */
package ru.tordenor.clearing.gatewayapi.controller.inbound.request.listing.mkr;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.util.UUID;

public class DirTradingModeMkr {


    @JsonProperty("id")
    @ApiModelProperty(value = "id", example = "ef47f76c-bcea-11ed-afa1-0242ac120006")
    private UUID id;

    @JsonProperty("trading_code")
    @ApiModelProperty(value = "trading_code", example = "XMDT")
    private String tradingCode;

    @JsonProperty("name")
    @ApiModelProperty(value = "name", example = "Размещение: депозитный аукцион")
    private String name;

    /**
     * A single String even when several codes are sent, as the comma-separated example shows. The
     * class neither splits nor validates it, so consumers have to parse the list themselves.
     */
    @JsonProperty("settle_code")
    @ApiModelProperty(value = "settle_code", example = "T0, Bn")
    private String settleCode;

    /**
     * A boxed Boolean, so an omitted is_deleted key leaves null, which callers must tell apart
     * from false.
     */
    @JsonProperty("is_deleted")
    @ApiModelProperty(value =
            "true, если Режим торгов удален\n" +
            "false, если Режим торгов не удален\n", example = "true")
    private Boolean isDeleted;


    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public String getTradingCode() {
        return tradingCode;
    }

    public void setTradingCode(String tradingCode) {
        this.tradingCode = tradingCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSettleCode() {
        return settleCode;
    }

    public void setSettleCode(String settleCode) {
        this.settleCode = settleCode;
    }

    public Boolean getDeleted() {
        return isDeleted;
    }

    public void setDeleted(Boolean deleted) {
        isDeleted = deleted;
    }
}
