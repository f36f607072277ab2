/*
 * Object extractor that passes the class and fields to the base constructor and supplies
 * ClearingFieldExtracted as the per-field implementation.
 */
package ru.tordenor.clearing.backendapi.meta;

import java.util.List;

public class ClearingObjectExtracted extends ObjectExtracted {

    public ClearingObjectExtracted(String clazz, List<ActionField> actionFields) {
        super(clazz, actionFields);
    }

    @Override
    public FieldExtracted getImplFieldExtracted(ActionField actionField) {
        return new ClearingFieldExtracted(actionField);
    }
}
