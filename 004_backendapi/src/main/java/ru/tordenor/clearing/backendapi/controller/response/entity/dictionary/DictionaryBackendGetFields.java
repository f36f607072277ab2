/*
 * Flattens a dictionary value into the id, code and name returned to the client. fromEntity fills
 * the fields from any AbstractDictionary subclass, and only getters are exposed, so the object is
 * filled once and then serialised.
 */
package ru.tordenor.clearing.backendapi.controller.response.entity.dictionary;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import ru.zennonia.platform.dictionary.AbstractDictionary;

/**
 * Класс. Поля значения словаря, которые возвращаются на backend.
 */
public class DictionaryBackendGetFields {
    @JsonProperty
    @ApiModelProperty("Идентификатор записи")
    private Long id;

    @JsonProperty
    @ApiModelProperty("Код")
    private String code;

    @JsonProperty
    @ApiModelProperty("Наименование")
    private String name;

    /**
     * A null argument throws NullPointerException. An instance that was never filled serialises
     * with all three values null.
     */
    public void fromEntity(AbstractDictionary dictionaryValue) {
        this.id = dictionaryValue.getId();
        this.code = dictionaryValue.getCode();
        this.name = dictionaryValue.getName();
    }

    public Long getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
