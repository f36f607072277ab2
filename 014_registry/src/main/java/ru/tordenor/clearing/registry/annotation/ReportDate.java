/*
 * Runtime-retained field annotation that carries a date-time pattern, by default date digits, a
 * literal T, then time digits.
 */
package ru.tordenor.clearing.registry.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ReportDate {
    String value() default "yyyyMMdd'T'HHmmss";
}
