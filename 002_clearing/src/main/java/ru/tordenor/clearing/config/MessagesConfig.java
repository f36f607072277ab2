/*
 * Defines the clearing-messages bundle and a localizer that reads from it. The localizer gets the
 * bundle by qualifier, so other message sources in the context are not picked up.
 */
package ru.tordenor.clearing.config;

import java.util.Locale;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.support.ResourceBundleMessageSource;

import ru.tordenor.platform.utils.localization.SpringPropertiesLocalizer;

@Configuration
public class MessagesConfig {

	@Bean("clearing-messages")
	public ResourceBundleMessageSource messages() {
		ResourceBundleMessageSource source = new ResourceBundleMessageSource();
		source.setBasenames("messages/clearing");
		// A missing key resolves to the key itself instead of throwing NoSuchMessageException.
		source.setUseCodeAsDefaultMessage(true);
		source.setDefaultEncoding("utf8");
		source.setDefaultLocale(Locale.ROOT);
		return source;
	}

	@Bean
	public SpringPropertiesLocalizer localizer(@Qualifier("clearing-messages") ResourceBundleMessageSource messageBundle) {
		SpringPropertiesLocalizer resolver = new SpringPropertiesLocalizer(messageBundle);
		resolver.setDefaultLocale("ru");
		return resolver;
	}
}
