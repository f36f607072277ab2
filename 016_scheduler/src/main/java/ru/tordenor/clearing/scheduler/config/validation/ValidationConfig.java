/*
 * Supplies the scheduler's shared validation beans. These are a name-to-IMDG map that the
 * validator factories read from, a ValidationHelper around the message resolver, and a
 * UserRoleVerification bound to the admin role. The map is built once; the other two are
 * prototypes, so every injection point gets its own instance.
 */
package ru.tordenor.clearing.scheduler.config.validation;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;

import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.scheduler.ClearingCalendar;
import ru.zennonia.classes.statics.data.scheduler.Planner;
import ru.zennonia.classes.statics.data.scheduler.PlannerTemplate;
import ru.zennonia.classes.statics.data.security.Security;
import ru.zennonia.platform.dictionary.DayStatusDictionary;
import ru.zennonia.platform.dictionary.SessionTypeDictionary;
import ru.zennonia.platform.dictionary.TaskDictionary;
import ru.zennonia.platform.dictionary.TaskStatusDictionary;
import ru.tordenor.clearing.scheduler.error.ValidationError;
import ru.tordenor.clearing.util.security.UserRoleVerification;
import ru.tordenor.clearing.validation.common.ValidationHelper;
import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.enumeration.UserRole;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;

@Configuration
public class ValidationConfig {

    /**
     * Each key is used twice, as the IMDG name asked of the provider and as the key in this map.
     * The strings here must therefore match the ones validator beans pass to addImdg; a key
     * missing here reaches them as null.
     */
    @Bean("imdgForValidation")
    public Map<String, Imdg<? extends TordenorObjectBase>> imdgForValidation(final ImdgProvider imdgProvider) {
        Map<String, Imdg<? extends TordenorObjectBase>> imdg = new HashMap<>();
        BiConsumer<String, Class<? extends TordenorObjectBase>> addImdg = (s, aClass) -> imdg.put(s, imdgProvider.getImdg(s, aClass));

        addImdg.accept("Map_TaskDictionary", TaskDictionary.class);
        addImdg.accept("Map_PlannerTemplate", PlannerTemplate.class);
        addImdg.accept("Map_Planner", Planner.class);
        addImdg.accept("Map_ClearingCalendar", ClearingCalendar.class);
        addImdg.accept("Map_TaskStatusDictionary", TaskStatusDictionary.class);
        addImdg.accept("Map_Company", Company.class);
        addImdg.accept("Map_Security", Security.class);
        addImdg.accept("Map_DayStatusDictionary", DayStatusDictionary.class);
        addImdg.accept("Map_SessionTypeDictionary", SessionTypeDictionary.class);
        return imdg;
    }

    /**
     * Prototype scope gives each bean that injects it a separate helper over the same message
     * resolver.
     */
    @Bean("validationHelper")
    @Scope("prototype")
    public ValidationHelper validationHelper(final IMessageResolver messageResolver) {
        return new ValidationHelper(messageResolver);
    }

    /**
     * Built with UserRole.Admin and UserVerifyDenial. ClearingCalendarService injects it by this
     * bean name and calls it before running any validator on a request.
     */
    @Bean("userRoleVerificationBean")
    @Scope("prototype")
    public UserRoleVerification userRoleVerification(final ImdgProvider imdgProvider,
                                                     final IMessageResolver messageResolver) {

        return new UserRoleVerification(imdgProvider, messageResolver,
                UserRole.Admin, ValidationError.UserVerifyDenial);
    }

}
