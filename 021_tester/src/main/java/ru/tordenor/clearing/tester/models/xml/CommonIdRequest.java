/*
 * Carries a single nullable Long id, which Jackson binds under the property name id.
 */
package ru.tordenor.clearing.tester.models.xml;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CommonIdRequest {
    @JsonProperty
    public Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
