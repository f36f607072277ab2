/*
 * Holds the search criteria for a history lookup: a table identifier and a date range from/to.
 * Unlike the action classes, it has no toRequest or action type and is a plain data holder. Both
 * dates go through the platform's own LocalDate serializer and deserializer, in both directions.
 */
package ru.tordenor.clearing.backendapi.controller.request.cud.history;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import io.swagger.annotations.ApiModelProperty;

import java.time.LocalDate;

import ru.tordenor.clearing.platform.messaging.domain.json.deserialize.LocalDateDeserializer;
import ru.tordenor.clearing.platform.messaging.domain.json.serialize.LocalDateSerializer;

public class HistoryRequest {

    /**
     * Kept as a String, even though the documented example is numeric text.
     */
    @ApiModelProperty(value = "Таблица для поиска", example = "1200")
    @JsonProperty
    private String table;

    /**
     * Start of the date range. It is bound through the custom deserializer rather than Jackson's
     * default date handling. Nothing here checks that it comes before to, or that it is present at
     * all.
     */
    @ApiModelProperty(value = "Начальный точка поиска по дате", example = "2022-12-25")
    @JsonProperty
    @JsonSerialize(using = LocalDateSerializer.class)
    @JsonDeserialize(using = LocalDateDeserializer.class)
    private LocalDate from;

    /**
     * End of the date range, with the same conversion as from. Any validation of the range is left
     * to whoever consumes this object.
     */
    @ApiModelProperty(value = "Конечная точка поиска по дате ", example = "2022-12-25")
    @JsonProperty
    @JsonSerialize(using = LocalDateSerializer.class)
    @JsonDeserialize(using = LocalDateDeserializer.class)
    private LocalDate to;

    public String getTable() {
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public LocalDate getFrom() {
        return from;
    }

    public void setFrom(LocalDate from) {
        this.from = from;
    }

    public LocalDate getTo() {
        return to;
    }

    public void setTo(LocalDate to) {
        this.to = to;
    }

}
