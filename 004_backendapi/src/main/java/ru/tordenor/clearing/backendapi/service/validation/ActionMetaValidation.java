/*
 * Builds at startup one required-field validator per action class described by MetaServer and
 * hands it out by the action's runtime class. afterPropertiesSet walks the extracted action
 * metadata, skips classes with no required field and self-tests each remaining class on a fresh
 * instance. For each class it stores a factory that wraps a shared MetaValidatorRule in a new
 * ValidatorImpl on every call. The rule reports the first required field whose value is null.
 */
package ru.tordenor.clearing.backendapi.service.validation;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import ru.tordenor.clearing.backendapi.controller.request.cud.securities.MoneyMarketSecurityUpdateAction;
import ru.tordenor.clearing.backendapi.domain.actions.IAction;
import ru.tordenor.clearing.backendapi.errors.BackEndError;
import ru.tordenor.clearing.backendapi.meta.FieldExtracted;
import ru.tordenor.clearing.backendapi.meta.MetaServer;
import ru.tordenor.clearing.backendapi.meta.ObjectExtracted;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.validation.IValidationRule;
import ru.tordenor.platform.utils.validation.IValidator;
import ru.tordenor.platform.utils.validation.ValidatorImpl;

@Component
public class ActionMetaValidation implements InitializingBean {
    protected static final Logger log = org.slf4j.LoggerFactory.getLogger(ActionMetaValidation.class);

    /**
     * Filled only in afterPropertiesSet. Its keys are the metadata map's keys, which getValidator
     * matches against the fully qualified class name.
     */
    protected final Map<String, Function<Object, IValidator>> validators = new HashMap<>();
    protected final MetaServer meta;

    @Autowired
    public ActionMetaValidation(MetaServer meta) {
        this.meta = meta;
    }

    @Override
    public void afterPropertiesSet() {
        // Blank keys are skipped, and a class whose factory comes back null gets no entry, so
        // getValidator returns null for it.
        for (Map.Entry<String, ObjectExtracted> entry : meta.getActionObjectsExtracted().entrySet()) {
            if (StringUtils.isEmpty(entry.getKey())) {
                continue;
            }

            final Function<Object, IValidator> validator = validatorConstructor(entry.getValue());
            if (validator == null) {
                continue;
            }

            validators.put(entry.getKey(), validator);

        }

        log.debug("Init {} IAction validator for: {}", validators.size(), validators.keySet());
    }

    /**
     * The lookup uses only the action's runtime class name, so a subclass matches only if it has
     * its own entry; a null action yields null.
     */
    public IValidator getValidator(final String destination, final Object action) {
        if (action == null) {
            return null;
        }

        final String actionDestination = action.getClass().getName();
        Function<Object, IValidator> constructor = validators.get(actionDestination);
        if (constructor != null) {
            return constructor.apply(action);
        }
        return null;
    }

    /**
     * Null-safe unboxing: a null required flag counts as not required.
     */
    static boolean isTrue(Boolean b) {
        return b != null && b;
    }

    /**
     * Returns null when no field is required. Otherwise it builds the class with its no-argument
     * constructor and reads every required field once. If the class cannot be built, a
     * RuntimeException is thrown and bean initialization fails. A field that cannot be read only
     * logs a warning: a short one for the two named classes and one with a stack trace for the
     * rest.
     */
    private <T> Function<T, IValidator> validatorConstructor(ObjectExtracted metaAction) {
        if (!metaAction.getFields().stream().anyMatch(field -> isTrue(field.getField().isRequired()))) {
            log.debug("Action {}: no any required fields. Do not need validator.", metaAction.getClassName());
            return null;
        }

        // нам бы получить пустое состояние, чтобы self-test провести
        final Object object;
        try {
            object = metaAction.getClazz().getDeclaredConstructor().newInstance();
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            throw new RuntimeException("Error self-test validator on class " + metaAction.getClazz(), e);
        }

        for (FieldExtracted field : metaAction.getFields()) {
            try {
                if (!isTrue(field.getField().isRequired())) {
                    continue;
                }
                field.extractValue(object);
            } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                final String className = metaAction.getClazz().getName();
                if (className.endsWith(".MoneyMarketSecurityUpdateAction") ||
                        className.endsWith(".ChangeRefundDateActionNew")) {
                    log.warn("Expected warning self-test validator on class {} and field {}: {}", className, field.getMemberName(), e.toString());

                } else {
                    log.warn("Error self-test validator on class {} and field {}: {}", className, field.getMemberName(), ExceptionUtils.getStackTrace(e));
                }
            }
        }

        final MetaValidatorRule metaValidatorRule = new MetaValidatorRule(metaAction);
        // Each call builds a new context and validator around the given action; the rule object is
        // shared between calls and holds only the metadata.
        return action -> {
            ImdgValidationContext<T> ctx = new ImdgValidationContext<>();
            ctx.setValidatedObject(action);

            ValidatorImpl<ImdgValidationContext<T>> iValidator = new ValidatorImpl<>(ctx);
            iValidator.addRule((IValidationRule) metaValidatorRule);
            return iValidator;
        };
    }


    static class MetaValidatorRule implements IValidationRule<ImdgValidationContext<IAction>> {
        public final ObjectExtracted metaAction;

        public MetaValidatorRule(ObjectExtracted metaAction) {
            this.metaAction = metaAction;
        }

        @Override
        public Optional<EnumMessage> validate(ImdgValidationContext<IAction> context) {
            final IAction object = context.getValidatedObject();
            for (FieldExtracted field : metaAction.getFields()) {
                final Object value;
                try {
                    if (!isTrue(field.getField().isRequired())) {
                        continue;
                    }

                    value = field.extractValue(object);
                    if (value != null) {
                        continue;
                    }
                    return of(BackEndError.ValidationError, field.getMemberName());

                } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                    if (object instanceof MoneyMarketSecurityUpdateAction) {
                        if (((MoneyMarketSecurityUpdateAction) object).getLotSize() == null) {
                            return of(BackEndError.ValidationError, "LotSize");
                        }

                    } else {
                        log.warn("Error apply meta-validator {} for {} : {}", metaAction, object, e.toString());
                    }
                }
            }
            return empty();
        }

        @Override
        public String ruleName() {
            return this.getClass().getSimpleName() + " of " + metaAction.getClassName();
        }
    }
}
