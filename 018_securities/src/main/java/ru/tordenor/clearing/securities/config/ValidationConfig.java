/*
 * Provides the shared pieces used by request validation: a name-to-map table of IMDG maps, a
 * per-injection ValidationHelper, and a per-injection UserRoleVerification configured with the
 * Admin role and the UserVerifyDenial error.
 */
package ru.tordenor.clearing.securities.config;

import static org.springframework.beans.factory.config.ConfigurableBeanFactory.SCOPE_PROTOTYPE;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;

import ru.zennonia.classes.statics.data.instrument.issue.FixedIncomeCashFlow;
import ru.tordenor.clearing.securities.errors.SecuritiesError;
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
     * Keys each map by the same name it is fetched with, so validators can look it up by that
     * name. The table holds only Map_FixedIncomeCashFlow; a validator asking for any other name
     * gets null from the map.
     */
    @Bean("imdgForValidation")
    public Map<String, Imdg<? extends TordenorObjectBase>> imdgForValidation(ImdgProvider imdgProvider) {
        Map<String, Imdg<? extends TordenorObjectBase>> imdg = new HashMap<>();

        // Keeps the key and the IMDG map name identical, so a new map needs just one more accept
        // call.
        BiConsumer<String, Class<? extends TordenorObjectBase>> addImdg = (s, aClass) ->
                imdg.put(s, imdgProvider.getImdg(s, aClass));

        addImdg.accept("Map_FixedIncomeCashFlow", FixedIncomeCashFlow.class);
        return imdg;
    }

    @Bean("validationHelper")
    @Scope(SCOPE_PROTOTYPE)
    public ValidationHelper validationHelper(IMessageResolver messageResolver) {
        return new ValidationHelper(messageResolver);
    }

    /**
     * Prototype scope gives each injecting bean its own instance, built with the Admin role and
     * UserVerifyDenial as the error to use.
     */
    @Bean
    @Scope(SCOPE_PROTOTYPE)
    public UserRoleVerification userRoleVerification(ImdgProvider imdgProvider, IMessageResolver messageResolver) {
        return new UserRoleVerification(imdgProvider, messageResolver, UserRole.Admin, SecuritiesError.UserVerifyDenial);
    }
}
