/*
 * Holds one action description that Jackson reads from metadata JSON: its class, name,
 * destination, an optional array flag and its fields. Only getters exist, so Jackson fills the
 * private fields through their annotations.
 */
package ru.tordenor.clearing.backendapi.meta;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.LinkedList;
import java.util.List;

public class ActionElement {
	@JsonProperty(value = "class")
	private String clazz = null;

	@JsonProperty(value = "name", required = true)
	private String name = null;

	@JsonProperty(value = "destination", required = false)
    private String destination = null;

	@JsonProperty(value = "array", required = false)
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	private Boolean isArray = null;

	@JsonProperty(value = "fields", required = true)
	private List<ActionField> fields = new LinkedList<>();

	public String getName() {
		return name;
	}

	public List<ActionField> getFields() {
		return fields;
	}

	public String getDestination() {
		return destination;
	}

	public String getClazz() {
		return clazz;
	}

	public Boolean getArray() {
		return isArray;
	}
}
