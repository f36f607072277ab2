/*
 * Abstract base that gives request items three pieces of processing state: a numeric map id, an
 * already-exists flag and an invalid-data flag. All three are left out of JSON and hidden from
 * Swagger, so a client cannot supply them, and they change only through the setters.
 */
package ru.tordenor.clearing.gatewayapi.controller.inbound.request;

import com.fasterxml.jackson.annotation.JsonIgnore;

import io.swagger.annotations.ApiModelProperty;

public abstract class WithMapId {
    /**
     * Stays null until something calls setMapId, so null means no numeric id has been assigned
     * yet.
     */
    @ApiModelProperty(hidden = true)
    @JsonIgnore
    protected Long mapId = null;
    @ApiModelProperty(hidden = true)
    @JsonIgnore
    protected boolean alreadyExist = false;
    @ApiModelProperty(hidden = true)
    @JsonIgnore
    protected boolean invalidData = false;
    public Long getMapId() {
        return mapId;
    }

    public void setMapId(Long mapId) {
        this.mapId = mapId;
    }

    public boolean isAlreadyExist() {
        return alreadyExist;
    }

    public void setAlreadyExist(boolean alreadyExist) {
        this.alreadyExist = alreadyExist;
    }

    public boolean isInvalidData() {
        return invalidData;
    }

    public void setInvalidData(boolean invalidData) {
        this.invalidData = invalidData;
    }
}
