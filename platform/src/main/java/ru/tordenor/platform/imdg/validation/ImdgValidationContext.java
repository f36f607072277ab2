package ru.tordenor.platform.imdg.validation;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.utils.validation.IValidationContext;

/**
 * What the validation rules of one object work on: the object, the data grid maps they may read by
 * name, and the objects that earlier rules found and stored for later rules and for the caller.
 *
 * @param <R> class of the validated object
 */
public class ImdgValidationContext<R> implements IValidationContext {

    private R validatedObject;
    private final Map<String, Imdg<?>> imdgs = new HashMap<>();
    private final Map<Object, Object> storedObjects = new HashMap<>();
    private Function<? super R, String> logPrefix;

    public R getValidatedObject() {
        return validatedObject;
    }

    public void setValidatedObject(R validatedObject) {
        this.validatedObject = validatedObject;
    }

    public void addImdg(String mapName, Imdg<?> imdg) {
        imdgs.put(mapName, imdg);
    }

    /**
     * @return the map registered under the name, read as objects of the class
     */
    @SuppressWarnings("unchecked")
    public <V> Imdg<V> obtainMap(String mapName, Class<V> clazz) {
        return (Imdg<V>) imdgs.get(mapName);
    }

    @Override
    public void storeObject(Object key, Object value) {
        storedObjects.put(key, value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <S> S getStoredObject(Object key) {
        return (S) storedObjects.get(key);
    }

    public void setLogPrefix(Function<? super R, String> logPrefix) {
        this.logPrefix = logPrefix;
    }

    /**
     * @return the prefix for log lines about the validated object, empty when none is set
     */
    public String getLogPrefix() {
        return logPrefix == null ? "" : logPrefix.apply(validatedObject);
    }
}
