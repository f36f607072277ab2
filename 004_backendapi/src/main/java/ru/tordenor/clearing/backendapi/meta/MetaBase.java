/*
 * Root of the metadata JSON that Jackson reads. It holds a version, enum and object definitions
 * keyed by name, a list of type maps and optional views.
 */
package ru.tordenor.clearing.backendapi.meta;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MetaBase {

	@JsonProperty(required = true, defaultValue = "unknown")
	private String version = null;

	public String getVersion() {
		return version;
	}

	@JsonProperty(required = true)
	private Map<String, ObjectEnumElement> enums = new LinkedHashMap<>();
	@JsonProperty(required = true)
	private Map<String, ObjectElement> objects = new LinkedHashMap<>();

	@JsonProperty(required = true)
	private List<Map<String, String>> types = new LinkedList<>();

	@JsonProperty
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	private Map<String, Object> views = new HashMap<>();

	public Map<String, ObjectEnumElement> getEnums() {
		return enums;
	}

	public Map<String, ObjectElement> getObjects() {
		return objects;
	}

	public List<Map<String, String>> getTypes() {
		return types;
	}

	public Map<String, Object> getViews() {
		return views;
	}

	public void setViews(Map<String, Object> views) {
		this.views = views;
	}
}
