/*
 * Exposes one SecuritySelector typed to Security, built over the shared IMDG provider so that
 * other beans can inject it.
 */
package ru.tordenor.clearing.securities.config;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import ru.zennonia.classes.statics.data.security.Security;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.predicate.specific.SecuritySelector;

@Configuration
public class  SecuritySelectorConfig {
    @Autowired
    @Bean
    public SecuritySelector<Security> securitySelector(ImdgProvider imdgProvider) {
        return new SecuritySelector<>(imdgProvider, Security.class);
    }
}
