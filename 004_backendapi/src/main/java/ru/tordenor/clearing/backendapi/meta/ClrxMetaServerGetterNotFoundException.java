/*
 * Unchecked exception naming a getter and a class; for getCode and java.lang.String the message
 * reads "Method getCode() not found for class class java.lang.String and subclasses".
 */
package ru.tordenor.clearing.backendapi.meta;

public class ClrxMetaServerGetterNotFoundException extends RuntimeException {

    private static final long serialVersionUID = 293236453421L;

    public ClrxMetaServerGetterNotFoundException(Class clazz, String getterName) {
        super(String.format("Method %s() not found for class %s and subclasses", getterName, clazz));
    }
}
