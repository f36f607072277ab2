/*
 * Reflection helpers that MetaServer uses to resolve getter chains. They find public methods by
 * name, find subclasses within a scanned package, and unwrap the type a getter leads to.
 */
package ru.tordenor.clearing.backendapi.meta;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.reflections.Reflections;

public class RfHelper {

    /**
     * Holds one Reflections scan per package name, created on first request and reused afterwards.
     */
    private static Map<String, Reflections> REFLECTION_CACHE = new HashMap<>();

    /**
     * Matches by name only, over public methods including inherited ones, and returns the first
     * match; parameters and return type are not checked.
     */
    public static Method searchGetter(Class<?> methodOwner, String name) {
        for (Method m : methodOwner.getMethods()) {
            if (m.getName().equals(name)) {
                return m;
            }
        }
        return null;
    }

    /**
     * Searches the package named by CLRX_CLASSES_PACKAGE.
     */
    public static <T> Class<?>[] getSubclasses(Class<T> clazz) {
        return getSubclasses(clazz, CLRX_CLASSES_PACKAGE);
    }

    public static <T> Class<?>[] getSubclasses(Class<T> clazz, String packageName) {
        Reflections reflections = REFLECTION_CACHE.computeIfAbsent(packageName, k -> {
            return new Reflections(packageName);
        });
        Set<Class<? extends T>> classes = reflections.getSubTypesOf(clazz);
        return classes.toArray(new Class[]{});
    }

    public static boolean isAbstract(Class<?> clazz) {
        return Modifier.isAbstract(clazz.getModifiers());
    }

    /**
     * A parameterised BusinessObjectRef return type yields its first type argument, so
     * BusinessObjectRef<Account> gives Account. A parameterised Set yields the Set class. Anything
     * else gives the erased declared return type, so List<Account> gives List.
     */
    public static Class getMetodReturnClazz(Method m) throws ClassNotFoundException {
        Type t = m.getAnnotatedReturnType().getType();
        if (t instanceof ParameterizedType) {
            Class<?> raw = Class.forName(((ParameterizedType) t).getRawType().getTypeName());
            if (BUSINESS_OBJECT_REF.equals(raw.getSimpleName())) {
                return Class.forName(((ParameterizedType) t).getActualTypeArguments()[0].getTypeName());
            } else if ("Set".equals(raw.getSimpleName())) {
                return Class.forName(raw.getName());
            }
        }
        return m.getReturnType();
    }

    public static final String BUSINESS_OBJECT_REF = "BusinessObjectRef";
    public static final String CLRX_CLASSES_PACKAGE = "ru.zennonia.classes";
    public static final String GETTER_NAME_PREFIX = "get";
    public static final String GETTER_NAME_ID = "getId";
}
