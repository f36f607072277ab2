/*
 * Builds field extractors for a dictionary, skipping virtual fields and storing each other one in
 * the inherited ordered list and in the by-code index.
 */
package ru.tordenor.clearing.backendapi.meta;

import java.util.List;

public class ClearingDictionaryExtracted extends ObjectExtracted {

    public ClearingDictionaryExtracted(String clazz, List<ActionField> actionFields) {
        super();

        for (ActionField actionField : actionFields) {
            // The null check comes first because isVirtual returns a Boolean that would throw on
            // unboxing.
            if (actionField.getVirtual() != null && actionField.isVirtual()) {
                continue;
            }

            FieldExtracted fe = getImplFieldExtracted(actionField);

            fields.add(fe);
            fieldByCode.put(actionField.getCode(), fe);
        }
    }

    @Override
    public FieldExtracted getImplFieldExtracted(ActionField actionField) {
        return new ClearingFieldExtracted(actionField);
    }
}
