/*
 * Exposes an IMessageResolver bean built as an IMDGMessageResolver over the ImdgProvider bean, so
 * every component that injects a message resolver gets one tied to the shared grid provider.
 */
package ru.tordenor.clearing.scheduler.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import ru.tordenor.clearing.util.services.IMDGMessageResolver;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;

@Configuration
public class ErrorResolverConfig {

  @Bean
  public IMessageResolver messageResolver(final ImdgProvider imdgProvider) {
    return new IMDGMessageResolver(imdgProvider);
  }
}
