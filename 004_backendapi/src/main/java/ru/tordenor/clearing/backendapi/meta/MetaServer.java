/*
 * Builds in-memory indexes of the meta objects and enum dictionaries supplied by getObjects and
 * getEnums. It then checks that each indexed class can be instantiated and that its field getter
 * chains resolve. initAndValidate must run before the getters, which return the live maps and give
 * null until then. Indexing runs only on the first call, while the instantiation and getter checks
 * repeat on every call.
 */
package ru.tordenor.clearing.backendapi.meta;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.tordenor.platform.utils.log.ExceptionUtils;
import ru.tordenor.platform.utils.text.TextUtil;

public class MetaServer extends MetaBase {
    private final Logger log = LoggerFactory.getLogger(this.getClass());
	/**
	 * Holds every object that was extracted successfully, in the iteration order of getObjects;
	 * while it is null, initAndValidate treats the indexes as not yet built.
	 */
	private Collection<ObjectExtracted> objectsExtracted;
	private Map<String, ObjectExtracted> objectsExtractedByClazz;
    private Map<String, ObjectExtracted> objectsExtractedByDestination;

    private Map<String, ObjectExtracted> actionObjectsExtracted;

	private Map<String, ObjectElement> objectElementByDestination;

	private Map<String, ObjectExtracted> enumsExtractedByTagName;

    private static final Set<String> dictionaryDefaultFields = Set.of("id", "code", "name");

    protected ObjectExtracted getImplInstanceObjectExtracted(String clazz, List<ActionField> actionFields) {
        return new ClearingObjectExtracted(clazz, actionFields);
    }

    /**
     * Counter that supplies the keys "1", "2" and so on for extracted objects without a class
     * name, so each still gets its own entry in objectsExtractedByClazz.
     */
    private int classNameMock = 1;

	public void initAndValidate() throws ClearingMetaServerValidationException, ClrxMetaServerGetterNotFoundException {
		if (this.objectsExtracted == null) {
			this.objectsExtracted = new LinkedList<>();
            this.actionObjectsExtracted = new ConcurrentHashMap<>();
			this.objectsExtractedByClazz = new ConcurrentHashMap<>();
            this.objectsExtractedByDestination = new ConcurrentHashMap<>();
			this.objectElementByDestination = new ConcurrentHashMap<>();
			this.enumsExtractedByTagName = new ConcurrentHashMap<>();
			try {
				final Map<String, ObjectElement> objects = getObjects();

                log.info("Meta objects:\n{}", objects.values().stream().map(ObjectElement::getName).collect(Collectors.joining(";","[","]")));

				for (String key : objects.keySet()) {
					ObjectElement objectElement = objects.get(key);

					// Destinations are recorded before the class is resolved. An element whose
					// class cannot be loaded therefore still appears in
					// objectElementByDestination, and getPartSizeValueByDestination can find it.
					if (objectElement.getSubscription() != null) {
						if (objectElement.getSubscription().destination != null) {
							this.objectElementByDestination.put(objectElement.getSubscription().destination, objectElement);
						}
						// The history destination maps to the same element as the main one; this
						// branch is only reached when the main subscription is set.
						if (objectElement.getSubscriptionHistory() != null) {
							this.objectElementByDestination.put(objectElement.getSubscriptionHistory().destination, objectElement);
						}
					}

					ObjectExtracted oe;

					try {
						oe = getImplInstanceObjectExtracted(objectElement.getClazz(), objectElement.getFields());
					} catch (Throwable e) {
						log.trace("META SERVER >>> Класс {} для {} не найден!", objects.get(key).getClazz(), key);
						continue;
					}
					this.objectsExtracted.add(oe);

                    if (oe.getClassName() != null) {
                        // A later element with the same class name replaces the earlier one in
                        // this map, while objectsExtracted keeps both.
                        ObjectExtracted previous = this.objectsExtractedByClazz.put(oe.getClassName(), oe);
                        if (previous != null) {
                            log.trace("!!! meta contains duplicate classes {}", oe.getClassName());
                        }
                    } else {
                        this.objectsExtractedByClazz.put(String.valueOf(classNameMock++), oe);
                    }

                    // The subscription destination takes precedence over the element's own
                    // destination; an element with neither is not indexed by destination.
                    if (objectElement.getSubscription() != null && objectElement.getSubscription().destination != null) {
                        this.objectsExtractedByDestination.put(objectElement.getSubscription().destination, oe);
                    } else if (!TextUtil.isEmpty(objectElement.getDestination())) {
                        this.objectsExtractedByDestination.put(objectElement.getDestination(), oe);
                    }

					for (ActionElement actionElement : objectElement.getActions()) {
						if (actionElement.getClazz() == null) continue;
						try {
							oe = getImplInstanceObjectExtracted(actionElement.getClazz(), actionElement.getFields());
							if (actionElement.getArray() != null) {
								oe.setArray(actionElement.getArray());
							}
						} catch (Throwable e) {
                            log.warn("META SERVER >>> {}", e.getLocalizedMessage());
							continue;
						}
                        // Actions are keyed by class name, so when two actions share a class, even
                        // on different objects, only the last one is kept.
                        String actionDestination = oe.getClassName();
						this.actionObjectsExtracted.put(actionDestination, oe);
					}
				}
			} catch (Throwable e) {
				throw new ClearingMetaServerValidationException(e.getLocalizedMessage());
			}
			try {
				final Map<String, ObjectEnumElement> enums = getEnums();
				for (String key : enums.keySet()) {
					ObjectEnumElement objectElement = enums.get(key);

					ObjectExtracted oe;

					try {
						oe = new ClearingDictionaryExtracted(objectElement.getClazz(), objectElement.getFields());
					} catch (Throwable e) {
                        log.warn("{} {}", key, ExceptionUtils.getStackTrace(e));
						continue;
					}
					this.enumsExtractedByTagName.put(key, oe);
				}
			} catch (Throwable e) {
				throw new ClearingMetaServerValidationException(e.getLocalizedMessage());
			}
		}

		// Runs on every call, after the indexes exist. An abstract class is only checked for
		// getters. A concrete class must also be instantiated through its no-argument constructor,
		// though a failure there only logs a warning.
		for (ObjectExtracted o : this.objectsExtracted) {
			try {
				if (!RfHelper.isAbstract(o.getClazz())) {
					try {
						newInstance(o.getClassName());
					} catch (Throwable e) {
                        log.warn("META SERVER >>> Не удается создать класс {} !",
                                o.getClassName()
                        );
					}
				}
				validateGetterForObject(o);
			} catch (ClrxMetaServerGetterNotFoundException e) {
				throw e;
			} catch (Throwable e) {
				throw new ClearingMetaServerValidationException(e.getLocalizedMessage());
			}
		}

	}

    /**
     * Walks each field's getter chain starting from the object's class. For the names getA then
     * getB, getA is looked up on the class, or failing that on its subclasses in the scanned
     * package. getB is then looked up on getA's return type as unwrapped by getMetodReturnClazz. A
     * missing getter is logged at trace level, and the next name is searched on the same class.
     */
    private void validateGetterForObject(ObjectExtracted o) throws ClassNotFoundException {
        for (FieldExtracted field : o.getFields()) {
            Class<?> c = o.getClazz();
            for (String getterName : field.getGetterNames()) {
                try {
                    Method m = RfHelper.searchGetter(c, getterName);
                    if (m == null) {
                        for (Class<?> sub : RfHelper.getSubclasses(c)) {
                            m = RfHelper.searchGetter(sub, getterName);
                            if (m != null) {
                                break;
                            }
                        }
                        if (m == null) {
                            throw new ClrxMetaServerGetterNotFoundException(c, getterName);
                        }
                    }
                    c = RfHelper.getMetodReturnClazz(m);
                } catch (ClrxMetaServerGetterNotFoundException e) {
                    log.trace("META SERVER >>> Геттер {}.{} не найден!", o.getClassName(), getterName);
                }
            }
        }
    }

    /**
     * With no arguments, the no-argument constructor is used. Otherwise the constructor must
     * declare exactly the runtime classes of the arguments, so an Integer argument does not match
     * an int or Number parameter.
     */
    public Object newInstance(String className, Object... args) throws Exception {
		Class<?> clazz = Class.forName(className);
		if (args == null || args.length == 0) {
			return clazz.newInstance();
		} else {
			List<Class<?>> argTypes = new ArrayList<Class<?>>();
			for (Object object : args) {
				argTypes.add(object.getClass());
			}
			Constructor<?> explicitConstructor = clazz.getConstructor(argTypes.toArray(new Class[argTypes.size()]));
			return explicitConstructor.newInstance(args);
		}
	}

	public Collection<ObjectExtracted> getObjectsExtracted() {
		return objectsExtracted;
	}

    public Map<String, ObjectExtracted> getActionObjectsExtracted() {
        return actionObjectsExtracted;
    }

    public Map<String, ObjectExtracted> getObjectsExtractedByClazz() {
		return objectsExtractedByClazz;
	}

	public Map<String, ObjectElement> getObjectElementByDestination() {
		return objectElementByDestination;
	}

    public Map<String, ObjectExtracted> getObjectsExtractedByDestination() {
        return objectsExtractedByDestination;
    }

    /**
     * Returns null, with a warning, for an unknown destination. Every mapped element has a main
     * subscription, so the part size always comes from it, even when the destination given was the
     * history one.
     */
    public Integer getPartSizeValueByDestination(String destination) {
        ObjectElement objectElementByDestination = getObjectElementByDestination().get(destination);
        Integer partSize = null;
        if (objectElementByDestination == null) {
            log.warn("Null objectElement for destination: {}", destination);
        } else {
            partSize = objectElementByDestination.getSubscription().getPartSize();
        }
        return partSize;
    }

	public Map<String, ObjectExtracted> getEnumsExtractedByTagName() {
		return enumsExtractedByTagName;
	}

}
