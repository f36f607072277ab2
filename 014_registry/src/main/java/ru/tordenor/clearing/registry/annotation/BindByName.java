/*
 * Runtime-retained field annotation that names the column a field binds to, readable through
 * reflection.
 */
package ru.tordenor.clearing.registry.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindByName {
    String column();
}
