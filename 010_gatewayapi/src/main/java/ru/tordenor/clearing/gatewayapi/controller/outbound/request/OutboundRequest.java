/*
 * Request body carried as JSON. Each field is bound to a fixed key through @JsonProperty and
 * described for Swagger through @ApiModelProperty. The timestamp goes through project-specific
 * Instant serializer and deserializer classes, while id, type and section are plain values and
 * content is an open map of arbitrary values. The setters run no checks, so any combination of
 * values, nulls included, can be set and written out.
 */
package ru.tordenor.clearing.gatewayapi.controller.outbound.request;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import io.swagger.annotations.ApiModelProperty;

import java.time.Instant;
import java.util.Map;
import java.util.UUID;

import ru.tordenor.clearing.gatewayapi.config.deserializers.InstantWithMillisDeserializer;
import ru.tordenor.clearing.gatewayapi.config.serializers.InstantWithMillisSerializer;

public class OutboundRequest {

    @ApiModelProperty(
            value = """
                    Передавать новый UUID, если процесс стартовал по расписанию, или UUID, возвращенный в Клиринговую
                    систему в ответ на запрос Клиринговой системы об экспорте ценных бумаг (см. п. «Сигнальный REST API»),
                    если процесс стартовал по запросу от Клиринговой системы.
                    """,
            example = "ef47f76c-bcea-11ed-afa1-0242ac120002"
    )
    @JsonProperty("id")
    private UUID id;

    @ApiModelProperty(
            value = """
                    Передавать «DAY_START», если процесс стартовал по расписанию, или «ON_DEMAND»,
                    если процесс стартовал по запросу от Клиринговой системы.
                    """,
            example = "DAY_START"
    )
    @JsonProperty("type")
    private String type;

    /**
     * Both directions use the InstantWithMillis classes instead of Jackson's default Instant
     * handling, so the text format on the wire is whatever those two classes define.
     */
    @ApiModelProperty(
            value = "Передавать дату и время формирования JSON объекта в формате «ДД.ММ.ГГГГ ЧЧ:ММ:СС:ссс».",
            example = "01.01.2023 12:34:56:789"
    )
    @JsonProperty("datetime")
    @JsonDeserialize(using = InstantWithMillisDeserializer.class)
    @JsonSerialize(using = InstantWithMillisSerializer.class)
    private Instant datetime;

    /**
     * Defaults to an empty string rather than null, so code that reads an unset section gets ""
     * instead of null.
     */
    @ApiModelProperty(
            value = "Секция (FOND или MKR)",
            example = "FOND"
    )
    @JsonProperty("section")
    private String section = "";

    /**
     * Explicit null default. A map set here is kept by reference, so later changes to that map
     * show up in this request.
     */
    @ApiModelProperty(
            value = "Контент",
            example = "null"
    )
    @JsonProperty("content")
    private Map<String, Object> content = null;

    /**
     * Jackson needs this no-argument constructor to create the object before it fills the
     * annotated fields during deserialization.
     */
    public OutboundRequest() {
    }

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Instant getDatetime() {
        return datetime;
    }

    public void setDatetime(Instant datetime) {
        this.datetime = datetime;
    }

    public String getSection() {
        return section;
    }

    /**
     * Passing null replaces the empty-string default.
     */
    public void setSection(String section) {
        this.section = section;
    }

    public Map<String, Object> getContent() {
        return content;
    }

    public void setContent(Map<String, Object> content) {
        this.content = content;
    }
}
