/*
 * Lets Jackson pick the concrete subclass from the properties present, with no type attribute
 * needed; DF03ObjectTag is the only candidate.
 */
package ru.tordenor.clearing.converter.readers.xml.objects;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.DEDUCTION)
@JsonSubTypes({
        @JsonSubTypes.Type(value = DF03ObjectTag.class)
})
public abstract class ObjectTag {
}
