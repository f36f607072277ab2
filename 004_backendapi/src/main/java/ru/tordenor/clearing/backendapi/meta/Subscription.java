/*
 * One subscription entry bound by Jackson. destination is marked required, while partSize is
 * optional and stays null when absent.
 */
package ru.tordenor.clearing.backendapi.meta;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Подписка объекта meta.json: {"destination": "...", "partSize": n}.
 */
public class Subscription {
	@JsonProperty(value = "destination", required = true)
	public String destination;

	@JsonProperty(value = "partSize", required = false)
	private Integer partSize;

	public Integer getPartSize() {
		return partSize;
	}
}
