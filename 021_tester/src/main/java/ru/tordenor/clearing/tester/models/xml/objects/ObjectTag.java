/*
 * Abstract base that Jackson resolves to DF52ObjectTag by deducing the subtype from which
 * properties are present.
 */
package ru.tordenor.clearing.tester.models.xml.objects;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.DEDUCTION)
@JsonSubTypes(
        {
                @JsonSubTypes.Type(DF52ObjectTag.class)
        }
)
public abstract class ObjectTag {

}
