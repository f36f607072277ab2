/*
 * Exposes an IMessageResolver bean backed by IMDGMessageResolver, so message resolution is built
 * on the ImdgProvider bean from ImdgConfig.
 */
package ru.tordenor.clearing.trade.importer.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import ru.tordenor.clearing.util.services.IMDGMessageResolver;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;

@Configuration
public class ErrorResolverConfig {

    @Bean
    public IMessageResolver messageResolver(ImdgProvider imdgProvider) {
        return new IMDGMessageResolver(imdgProvider);
    }

}
