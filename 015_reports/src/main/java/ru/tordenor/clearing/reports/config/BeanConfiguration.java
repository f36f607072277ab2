/*
 * Registers the shared service objects the reports module injects elsewhere. These are a message
 * resolver backed by the in-memory data grid, plus role-check and request helpers that are built
 * on that resolver and tied to this module's report error codes.
 */
package ru.tordenor.clearing.reports.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;

import ru.tordenor.clearing.reports.errors.ReportError;
import ru.tordenor.clearing.util.security.UserRoleVerification;
import ru.tordenor.clearing.util.services.IMDGMessageResolver;
import ru.tordenor.clearing.util.services.RequestHelper;
import ru.tordenor.platform.enumeration.UserRole;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;

@Configuration
public class BeanConfiguration {

    @Bean
    public IMessageResolver messageResolver(ImdgProvider imdgProvider) {
        return new IMDGMessageResolver(imdgProvider);
    }

    /**
     * Prototype scope gives each injection point its own checker, and the admin role and the
     * denial error are fixed here for all of them.
     */
    @Bean
    @Scope("prototype")
    public UserRoleVerification userRoleVerification(ImdgProvider imdgProvider, IMessageResolver messageResolver) {
        return new UserRoleVerification(imdgProvider, messageResolver,
            UserRole.Admin,
            ReportError.UserVerifyDenial);
    }

    @Bean
    @Scope("prototype")
    public RequestHelper requestHelper(IMessageResolver messageResolver) {
        return new RequestHelper(messageResolver, ReportError.InternalError);
    }
}
