/*
 * Request body listing map names as JSON strings. The list starts empty, so a body without maps
 * yields an empty list, while an explicit null goes through setMaps and replaces it.
 */
package ru.tordenor.clearing.backendapi.controller.test;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Список карт IMDG для перечитывания из базы.
 */
public class RevalMapAction {

    @ApiModelProperty(value = "Имена карт", example = "[\"Map_Company\"]")
    @JsonProperty
    private List<String> maps = new ArrayList<>();

    public List<String> getMaps() {
        return maps;
    }

    public void setMaps(List<String> maps) {
        this.maps = maps;
    }
}
