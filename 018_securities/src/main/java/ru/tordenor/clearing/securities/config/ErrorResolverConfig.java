/*
 * Registers the message resolver that reads error texts through the IMDG provider, and a
 * RequestHelper that uses that resolver with SecuritiesError.GeneralError as its general error.
 */
package ru.tordenor.clearing.securities.config;

import static org.springframework.beans.factory.config.ConfigurableBeanFactory.SCOPE_PROTOTYPE;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;

import ru.tordenor.clearing.securities.errors.SecuritiesError;
import ru.tordenor.clearing.util.services.IMDGMessageResolver;
import ru.tordenor.clearing.util.services.RequestHelper;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;

@Configuration
public class ErrorResolverConfig {
    @Bean
    public IMessageResolver messageResolver(ImdgProvider imdgProvider) {
        return new IMDGMessageResolver(imdgProvider);
    }

    /**
     * Prototype scope gives each injection point its own RequestHelper, while all of them share
     * the single message resolver bean.
     */
    @Bean
    @Scope(SCOPE_PROTOTYPE)
    public RequestHelper requestHelper(IMessageResolver messageResolver) {
        return new RequestHelper(messageResolver, SecuritiesError.GeneralError);
    }
}
