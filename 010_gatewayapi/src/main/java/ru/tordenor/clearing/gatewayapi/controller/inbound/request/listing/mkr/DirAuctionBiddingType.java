/*
 * Holds one bidding-type entry, made up of an id, a type code, a name and a deletion flag. Jackson
 * maps it from snake_case JSON keys, and Swagger annotations document each field.
 */
package ru.tordenor.clearing.gatewayapi.controller.inbound.request.listing.mkr;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.util.UUID;

public class DirAuctionBiddingType {


    @JsonProperty("id")
    @ApiModelProperty(value = "Ссылка на security", example = "ef47f76c-bcea-11ed-afa1-0242ac120004")
    private UUID id;

    /**
     * Stored exactly as received. The class restricts neither the length nor the set of allowed
     * codes.
     */
    @JsonProperty("type_code")
    @ApiModelProperty(value = "Тип", example = "D")
    private String typeCode;


    @JsonProperty("name")
    @ApiModelProperty(value = "Наименование", example = "Депозитный аукцион")
    private String name;

    /**
     * A boxed Boolean: a missing is_deleted key yields null rather than false, so callers face
     * three states.
     */
    @JsonProperty("is_deleted")
    @ApiModelProperty(value = "Флаг удалённости", example = "true")
    private Boolean isDeleted;


    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getDeleted() {
        return isDeleted;
    }

    public void setDeleted(Boolean deleted) {
        isDeleted = deleted;
    }
}
