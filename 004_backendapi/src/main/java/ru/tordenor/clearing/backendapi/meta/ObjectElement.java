/*
 * Jackson-mapped description of one meta object: its class, destination, subscriptions, fields and
 * actions. MetaServer builds an extracted object from the class and fields and indexes the element
 * by its subscription destinations. It also builds a separate extracted object for each action.
 */
package ru.tordenor.clearing.backendapi.meta;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ObjectElement {
	/**
	 * Required in the JSON; MetaServer logs these names when it loads the meta.
	 */
	@JsonProperty(required = true)
	private String name = null;

    /**
     * Read from the JSON key "class" and handed, together with the fields, to MetaServer to build
     * the extracted object.
     */
    @JsonProperty(value = "class", required = false)
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String clazz = null;

    /**
     * Optional members are marked NON_EMPTY, so null or empty values are left out when the element
     * is serialised.
     */
    @JsonProperty(required = false)
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String table = null;

    /**
     * Used as the destination key only when no subscription destination is set.
     */
    @JsonProperty(required = false)
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String destination = null;

	@JsonProperty(value = "fields", required = true)
	private List<ActionField> fields = new LinkedList<>();

	@JsonProperty(required = false)
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	private Map<String, Object> query = new LinkedHashMap<>();

	//Подписка на обновления об объекте.
	@JsonProperty(required = false)
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	private Subscription subscription;

	/**
	 * MetaServer maps this destination to the element as well, but only when the main subscription
	 * is also present.
	 */
	@JsonProperty(required = false)
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	private Subscription subscriptionHistory;

	/**
	 * Each action that has a class becomes its own extracted object; an action without a class is
	 * skipped.
	 */
	@JsonProperty(required = false)
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	private List<ActionElement> actions = new LinkedList<>();

	@JsonProperty(required = false)
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	private List<Map<String, String>> values = new LinkedList<>();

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

	public Subscription getSubscription() {
		return subscription;
	}

	public List<ActionElement> getActions() {
		return actions;
	}

	public List<Map<String, String>> getValues() {
		return values;
	}

	public List<ActionField> getFields() {
		return fields;
	}

	public Subscription getSubscriptionHistory() {
		return subscriptionHistory;
	}

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }
}
