/*
 * Jackson-mapped description of one enum dictionary, shaped like ObjectElement but without a
 * destination or subscriptions. MetaServer builds a ClearingDictionaryExtracted from its class and
 * fields. The result is indexed under the element's key in the enums map, not under its name.
 */
package ru.tordenor.clearing.backendapi.meta;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ObjectEnumElement {
	@JsonProperty(required = true)
	private String name = null;

	/**
	 * Read from the JSON key "class". If a dictionary cannot be built from it, the failure is
	 * logged with its stack trace and only that enum is skipped.
	 */
	@JsonProperty(value = "class", required = false)
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	private String clazz = null;

	@JsonProperty(required = false)
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	private String table = null;

	@JsonProperty(value = "fields", required = true)
	private List<ActionField> fields = new LinkedList<>();

	@JsonProperty(required = false)
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	private Map<String, Object> query = new LinkedHashMap<>();

	@JsonProperty(required = false)
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	private List<ActionElement> actions = new LinkedList<>();

	/**
	 * Unlike ObjectElement, each value map here may hold any JSON value, not only strings.
	 */
	@JsonProperty(required = false)
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	private List<Map<String, Object>> values = new LinkedList<>();

	@JsonProperty(required = false)
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	private Map<String, Object> views = new HashMap<>();

	public String getName() {
		return name;
	}

	public String getClazz() {
		return clazz;
	}

	public Map<String, Object> getQuery() {
		return query;
	}

	public List<ActionElement> getActions() {
		return actions;
	}

	public List<Map<String, Object>> getValues() {
		return values;
	}

	public List<ActionField> getFields() {
		return fields;
	}
}
