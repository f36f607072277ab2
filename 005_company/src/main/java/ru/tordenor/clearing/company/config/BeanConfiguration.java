/*
 * Wires one message resolver, backed by the IMDG provider, into request helpers and admin role
 * checks, and ties each of them to a company error code.
 */
package ru.tordenor.clearing.company.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;

import ru.tordenor.clearing.company.error.CompanyErrors;
import ru.tordenor.clearing.util.security.UserRoleVerification;
import ru.tordenor.clearing.util.services.IMDGMessageResolver;
import ru.tordenor.clearing.util.services.RequestHelper;
import ru.tordenor.platform.enumeration.UserRole;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;

@Configuration
public class BeanConfiguration {
    /**
     * The single resolver built here is injected into both prototype beans below, so they share it
     * while each gets a fresh wrapper.
     */
    @Bean
    public IMessageResolver messageResolver(final ImdgProvider imdgProvider) {
        return new IMDGMessageResolver(imdgProvider);
    }

    /**
     * Prototype scope gives every injection point its own RequestHelper instead of one shared
     * singleton, with CompanyErrors.GeneralError as its error code.
     */
    @Scope("prototype")
    @Bean
    public RequestHelper requestHelper(final IMessageResolver messageResolver) {
        return new RequestHelper(messageResolver, CompanyErrors.GeneralError);
    }

    @Scope("prototype")
    @Bean
    public UserRoleVerification userRoleVerification(ImdgProvider imdgProvider, IMessageResolver messageResolver) {
        // Built around the Admin role and paired with the UserVerifyDenial error code; like the
        // helper above, a new instance is made for every injection.
        return new UserRoleVerification(imdgProvider, messageResolver, UserRole.Admin, CompanyErrors.UserVerifyDenial);
    }
}
