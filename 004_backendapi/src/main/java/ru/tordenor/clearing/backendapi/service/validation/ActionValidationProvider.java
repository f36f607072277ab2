/*
 * Maps destination names to factories of validators that check an action against Imdg data.
 * afterPropertiesSet registers the factories, each of which resolves its Imdg map once up front.
 * getValidator applies the factory for the destination to the action, giving a new ValidatorImpl
 * with a fresh context each time, or null when the destination has no entry.
 */
package ru.tordenor.clearing.backendapi.service.validation;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Component;

import ru.zennonia.platform.dictionary.AbstractDictionary;
import ru.tordenor.clearing.backendapi.controller.request.cud.schedule.LauncherNew;
import ru.tordenor.clearing.backendapi.domain.actions.IAction;
import ru.tordenor.clearing.backendapi.errors.BackEndError;
import ru.tordenor.clearing.backendapi.service.validation.rules.LauncherNewValidationRule;
import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.classes.base.interfaces.WithId;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.imdg.validation.rule.PresentById;
import ru.tordenor.platform.utils.validation.IValidationRule;
import ru.tordenor.platform.utils.validation.IValidator;
import ru.tordenor.platform.utils.validation.ValidatorImpl;

@Component
public class ActionValidationProvider implements InitializingBean {
    private final Map<String, Imdg<?>> allImdgMaps;
    private final ImdgProvider imdgProvider;
    /**
     * Keyed by destination, not by action class; only the keys registered in afterPropertiesSet
     * have validators.
     */
    private final Map<String, Function<?, IValidator>> validators = new HashMap<>();


    public ActionValidationProvider(final ImdgProvider imdgProvider) {
        this.allImdgMaps = new HashMap<>();
        this.imdgProvider = imdgProvider;
    }

    @Override
    public void afterPropertiesSet() {
        validators.put("launcher-new", taskRunnerNew());


        validators.put("registry-return-deposit-action", idPresent("Map_Registry"));
    }

    public IValidator getValidator(final String destination, final Object action) {
        // The cast is unchecked. The action given for a destination must be of the type its
        // factory expects, for example LauncherNew for launcher-new, or applying the function
        // fails with ClassCastException.
        final Function<Object, IValidator> constructor = (Function<Object, IValidator>) validators.get(destination);
        if (constructor != null) {
            return constructor.apply(action);
        }
        return null;
    }


    private <T extends IAction<?>> Function<T, IValidator> defaultConstructor(Class<T> clazz, Imdg<?>... imdgs) {
        return action -> {
            ImdgValidationContext<T> ctx = new ImdgValidationContext<>();
            ctx.setValidatedObject(action);
            Arrays.stream(imdgs).forEach(imdg -> ctx.addImdg(imdg.getMapName(), imdg));

            return new ValidatorImpl(ctx);
        };
    }

    /**
     * Adds a PresentById rule over mapName with ResourceNotFound as its error subject.
     * throwValidate in OperatorImpl turns that subject into NotFound404Exception.
     */
    private <T extends IAction<?> & WithId> Function<T, IValidator> idPresent(String mapName) {
        Imdg<TordenorObjectBase> targetMap = getImdg(mapName, TordenorObjectBase.class);

        return iAction -> {
            ImdgValidationContext<T> ctx = new ImdgValidationContext<>();
            ctx.setValidatedObject(iAction);
            ctx.addImdg(mapName, targetMap);

            ValidatorImpl<ImdgValidationContext<T>> iValidator = new ValidatorImpl<>(ctx);
            iValidator.addRule((IValidationRule) new PresentById(mapName, BackEndError.ResourceNotFound));
            return iValidator;
        };
    }


    private Function<LauncherNew, IValidator> taskRunnerNew() {
        // Resolved once when the factory is built and shared by every validator it creates. It is
        // registered in each context under Map_TaskDictionary for the knownTaskDictionary rule.
        Imdg<AbstractDictionary> tskDctnrImdg = getImdg("Map_TaskDictionary", AbstractDictionary.class);

        return taskRunnerNew -> {
            ImdgValidationContext<LauncherNew> ctx = new ImdgValidationContext<>();
            ctx.setValidatedObject(taskRunnerNew);
            ctx.addImdg("Map_TaskDictionary", tskDctnrImdg);

            ValidatorImpl<ImdgValidationContext<LauncherNew>> iValidator = new ValidatorImpl<>(ctx);
            iValidator.addRule(LauncherNewValidationRule.knownTaskDictionary);
            return iValidator;
        };
    }

    private <T extends TordenorObjectBase> Imdg<T> getImdg(final String mapName, final Class<T> clazz) {
        // A plain HashMap cache keyed by name; it is filled through idPresent and taskRunnerNew,
        // both called only from afterPropertiesSet.
        return (Imdg<T>) allImdgMaps.computeIfAbsent(mapName, key -> imdgProvider.getImdg(mapName, clazz));
    }


}
