package ru.tordenor.platform.utils.validation;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import ru.tordenor.platform.utils.enumeration.EnumMessage;

/**
 * A validator over one context and an ordered list of rules. The rules are run in the order given (constructor
 * first, then {@link #addRule}); an exception thrown by a rule is not caught.
 *
 * @param <C> type of the context
 */
public class ValidatorImpl<C> implements IValidator {

    private final C context;
    private final List<IValidationRule<? super C>> rules = new ArrayList<>();

    @SafeVarargs
    public ValidatorImpl(C context, IValidationRule<? super C>... rules) {
        this.context = context;
        if (rules != null) {
            Arrays.stream(rules).filter(Objects::nonNull).forEach(this.rules::add);
        }
    }

    /**
     * Appends a rule, run after those already there. Like the constructor's raw rule arrays, the rule's context type
     * is not checked against {@code C}: callers add rules written for a sibling context type (e.g. 004's rules over
     * {@code ImdgValidationContext<IAction>} to a validator over {@code ImdgValidationContext<T>}).
     */
    @SuppressWarnings("unchecked")
    public ValidatorImpl<C> addRule(IValidationRule<?> rule) {
        rules.add((IValidationRule<? super C>) Objects.requireNonNull(rule, "rule"));
        return this;
    }

    public C getContext() {
        return context;
    }

    public List<IValidationRule<? super C>> getRules() {
        return Collections.unmodifiableList(rules);
    }

    @Override
    public Optional<EnumMessage> tillFirstError() {
        for (IValidationRule<? super C> rule : rules) {
            Optional<EnumMessage> error = rule.validate(context);
            if (error != null && error.isPresent()) {
                return error;
            }
        }
        return Optional.empty();
    }

    @Override
    public List<EnumMessage> allErrors() {
        List<EnumMessage> errors = new ArrayList<>();
        for (IValidationRule<? super C> rule : rules) {
            Optional<EnumMessage> error = rule.validate(context);
            if (error != null) {
                error.ifPresent(errors::add);
            }
        }
        return errors;
    }

    /**
     * The object kept in the context under {@code key}. The context is asked through {@link IValidationContext}, or
     * else through a public one-argument method {@code getStoredObject} that accepts the key; a context with neither
     * keeps nothing, and null is given.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T getStored(Object key) {
        if (context instanceof IValidationContext) {
            return ((IValidationContext) context).getStoredObject(key);
        }
        if (context == null) {
            return null;
        }
        for (Method method : context.getClass().getMethods()) {
            if (method.getName().equals("getStoredObject") && method.getParameterCount() == 1
                    && (key == null || method.getParameterTypes()[0].isInstance(key))) {
                try {
                    method.trySetAccessible();
                    return (T) method.invoke(context, key);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("cannot read stored object " + key, e);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    }
                    throw new IllegalStateException("cannot read stored object " + key, cause);
                }
            }
        }
        return null;
    }
}
