/*
 * Field extractor that cannot resolve object references: getObjectRef always throws, so
 * extractValue fails on any path that reaches a BusinessObjectRef through a getter other than
 * getId.
 */
package ru.tordenor.clearing.backendapi.meta;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClearingFieldExtracted extends FieldExtracted{

    static final Logger log = LoggerFactory.getLogger(ClearingFieldExtracted.class);

    public ClearingFieldExtracted(ActionField field) {
        super(field);
    }

    @Override
    public Object getObjectRef(Object objectWithReference) {
        throw new IllegalStateException("unsupported operation");
    }
}
