/*
 * Runtime-retained field annotation that holds a single required string value for the annotated
 * field.
 */
package ru.tordenor.clearing.registry.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ReportNumber {
    
    String value();

}
