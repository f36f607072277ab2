/*
 * Registers an IMDGMessageResolver, built on the grid provider, as the service's IMessageResolver
 * bean.
 */
package ru.tordenor.clearing.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import ru.tordenor.clearing.util.services.IMDGMessageResolver;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;

@Configuration
public class MessageResolverConfig {

	@Bean
	public IMessageResolver messageResolver(ImdgProvider imdgProvider) {
		return new IMDGMessageResolver(imdgProvider);
	}
}
