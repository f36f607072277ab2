/*
 * Registers the application's IMessageResolver bean: an IMDGMessageResolver constructed around the
 * ImdgProvider bean that Spring injects, which ImdgConfig defines.
 */
package ru.tordenor.clearing.extdb.importer.config;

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
