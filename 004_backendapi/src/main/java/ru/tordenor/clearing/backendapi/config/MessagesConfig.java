/*
 * Defines the error-message bundle and wraps it in the IMessageResolver bean named errorResolver.
 */
package ru.tordenor.clearing.backendapi.config;

import java.util.Locale;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.support.ResourceBundleMessageSource;

import ru.tordenor.platform.utils.enumeration.IMessageResolver;
import ru.tordenor.platform.utils.enumeration.SpringPropertiesMessageResolver;

@Configuration
public class MessagesConfig {

    @Bean("validation-error-messages")
    public ResourceBundleMessageSource messages() {
        ResourceBundleMessageSource source = new ResourceBundleMessageSource();
        // Loads messages/error*.properties from the classpath, read as UTF-8. An unknown code
        // resolves to the code itself instead of throwing, and when no bundle matches the
        // requested locale the base file is used rather than the system locale's.
        source.setBasenames("messages/error");
        source.setUseCodeAsDefaultMessage(true);
        source.setDefaultEncoding("utf8");
        source.setDefaultLocale(Locale.ROOT);
        return source;
    }

    @Bean("errorResolver")
    public IMessageResolver errorResolver(@Qualifier("validation-error-messages") ResourceBundleMessageSource messageBundle) {
        return new SpringPropertiesMessageResolver(messageBundle);
    }

}
