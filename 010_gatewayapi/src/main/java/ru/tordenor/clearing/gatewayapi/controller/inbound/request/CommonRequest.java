/*
 * Request header that Jackson fills from the JSON keys id, type, datetime and section, and which
 * concrete requests extend to add their own payload. The timestamp goes through a custom
 * millisecond deserializer and serializer pair, and the other three fields bind directly. validate
 * checks type and section against lists of allowed values that the caller passes in, so it is only
 * meaningful after binding has filled both fields. Any mismatch raises a GatewayException that
 * carries this request and the name of the failing field.
 */
package ru.tordenor.clearing.gatewayapi.controller.inbound.request;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import io.swagger.annotations.ApiModelProperty;

import java.time.Instant;
import java.util.List;
import java.util.UUID;

import ru.tordenor.clearing.gatewayapi.config.deserializers.InstantWithMillisDeserializer;
import ru.tordenor.clearing.gatewayapi.config.serializers.InstantWithMillisSerializer;
import ru.tordenor.clearing.gatewayapi.errors.GatewayError;
import ru.tordenor.clearing.gatewayapi.exception.GatewayException;
import ru.tordenor.platform.enumeration.Section;
import ru.tordenor.platform.utils.enumeration.IEnumKey;

public class CommonRequest {
    @JsonProperty("id")
    @ApiModelProperty(value = "Передавать новый UUID, если процесс стартовал по расписанию, или UUID, возвращенный в Клиринговую\n" +
            "систему в ответ на запрос Клиринговой системы об экспорте ценных бумаг (см. п. «Сигнальный REST API»),\n" +
            "если процесс стартовал по запросу от Клиринговой системы.\n",
                      example = "ef47f76c-bcea-11ed-afa1-0242ac120002")
    private UUID id;

    /**
     * DAY_START, ON_DEMAND
     */
    @JsonProperty("type")
    @ApiModelProperty(value = "Передавать «DAY_START», если процесс стартовал по расписанию, или «ON_DEMAND»,\n" +
            "если процесс стартовал по запросу от Клиринговой системы.\n",
                      example = "DAY_START")
    private String type;

    /**
     * The same custom pair handles both reading and writing, so a value read here is written back
     * in the same format.
     */
    @JsonProperty("datetime")
    @JsonDeserialize(using = InstantWithMillisDeserializer.class)
    @JsonSerialize(using = InstantWithMillisSerializer.class)
    @ApiModelProperty(value = "Передавать дату и время формирования JSON объекта в формате «ДД.ММ.ГГГГ ЧЧ:ММ:СС:ссс».",
                      example = "01.01.2023 12:34:56:789")
    private Instant datetime;

    @JsonProperty("section")
    @ApiModelProperty(value = "Секция (FOND или MKR)", example = "FOND")
    private String section;

    /**
     * An empty list turns off the check for its field, so a caller can validate only section by
     * passing an empty type list. type is upper-cased before the lookup, so "day_start" passes
     * against a list holding "DAY_START". This also means type must be non-null whenever
     * typeValidValues is non-empty.
     */
    public void validate(List<String> typeValidValues, List<Section> sectionValidValues) {
        if (!typeValidValues.isEmpty() && !typeValidValues.contains(type.toUpperCase())) {
            throw new GatewayException(this, GatewayError.WrongFieldValue, "type");
        }

        // The key lookup runs even when sectionValidValues is empty, and the check compares
        // Section enum values rather than raw strings.
        var sectionEnum = IEnumKey.getEnumByKey(Section.class, section);
        if (!sectionValidValues.isEmpty() && !sectionValidValues.contains(sectionEnum)) {
            throw new GatewayException(this, GatewayError.WrongFieldValue, "section");
        }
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

    public void setSection(String section) {
        this.section = section;
    }
}
