/*
 * Describes one field of an action or object in metadata JSON, and Jackson both reads and writes
 * it. Each declared property is left out of output when null or empty, and type and webtype travel
 * as numeric ids through MetaDataTypeSerializer and MetaDataTypeDeserializer. Any JSON key without
 * a matching property goes into additionalProperties and is written back flat beside the others,
 * so unknown keys survive a read-and-write round trip.
 */
package ru.tordenor.clearing.backendapi.meta;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.HashMap;
import java.util.Map;

public class ActionField {

	@JsonProperty("code")
	@JsonSerialize(include = JsonSerialize.Inclusion.NON_EMPTY)
	private String code;

	@JsonProperty("name")
	@JsonSerialize(include = JsonSerialize.Inclusion.NON_EMPTY)
	private String name;

	@JsonProperty("shortname")
	@JsonSerialize(include = JsonSerialize.Inclusion.NON_EMPTY)
	private String shortname;

	/**
	 * The JSON key is linkCode, while the Java field and getter use linkcode.
	 */
	@JsonProperty("linkCode")
	@JsonSerialize(include = JsonSerialize.Inclusion.NON_EMPTY)
	private String linkcode;

	@JsonProperty("link")
	@JsonSerialize(include = JsonSerialize.Inclusion.NON_EMPTY)
	private String link;

	@JsonProperty("field")
	@JsonSerialize(include = JsonSerialize.Inclusion.NON_EMPTY)
	private String field;

	@JsonProperty("length")
	@JsonSerialize(include = JsonSerialize.Inclusion.NON_EMPTY)
	private Integer length;

	@JsonProperty("required")
	@JsonSerialize(include = JsonSerialize.Inclusion.NON_EMPTY)
	private Boolean required;

	@JsonProperty("table")
	@JsonSerialize(include = JsonSerialize.Inclusion.NON_EMPTY)
	private String table;

    /**
     * Тип данных в системе. здесь указан тип из репозитория.
     */
	@JsonProperty("type")
	@JsonDeserialize(using = MetaDataTypeDeserializer.class)
	@JsonSerialize(using = MetaDataTypeSerializer.class, include = JsonSerialize.Inclusion.NON_EMPTY)
	private MetaDataTypes type;

    /**
     * Тип данных во вьюхах. здесь указан нужный экранный тип. в основном используется только тип Time
     */
	@JsonProperty("webtype")
	@JsonDeserialize(using = MetaDataTypeDeserializer.class)
	@JsonSerialize(using = MetaDataTypeSerializer.class, include = JsonSerialize.Inclusion.NON_EMPTY)
	private MetaDataTypes webtype;

	@JsonProperty("virtual")
	@JsonSerialize(include = JsonSerialize.Inclusion.NON_EMPTY)
	private Boolean virtual;

	/**
	 * Excluded as a property of its own; its entries are written through the any-getter instead of
	 * as a nested object.
	 */
	@JsonIgnore
	private Map<String, Object> additionalProperties = new HashMap<>();

	public String getCode() {
		return code;
	}

	public String getField() {
		return field;
	}

	public Integer getLength() {
		return length;
	}

	/**
	 * Returns a Boolean that is null when the JSON had no required key, so unboxing it directly
	 * can throw.
	 */
	public Boolean isRequired() {
		return required;
	}

	public MetaDataTypes getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getLink() {
		return link;
	}

	public String getShortname() {
		return shortname;
	}

	public String getLinkcode() {
		return linkcode;
	}

	@JsonAnyGetter
	public Map<String, Object> getAdditionalProperties() {
		return this.additionalProperties;
	}

	@JsonAnySetter
	public void setAdditionalProperty(String name, Object value) {
		this.additionalProperties.put(name, value);
	}

	/**
	 * May return null; callers such as ClearingDictionaryExtracted check getVirtual() for null
	 * before unboxing this.
	 */
	public Boolean isVirtual() {
		return virtual;
	}
	public Boolean getVirtual() {
		return virtual;
	}
	public void setVirtual(Boolean virtual) {
		this.virtual = virtual;
	}
	public MetaDataTypes getWebtype() {
		return webtype;
	}
}
