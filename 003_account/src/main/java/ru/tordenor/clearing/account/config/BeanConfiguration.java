/*
 * Registers helper beans built on the IMDG. A message resolver is backed by the ImdgProvider, and
 * both the request helpers and the admin role checks share that resolver. Both report with
 * account-service error codes.
 */
package ru.tordenor.clearing.account.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;

import ru.tordenor.clearing.account.errors.AccountError;
import ru.tordenor.clearing.util.security.UserRoleVerification;
import ru.tordenor.clearing.util.services.IMDGMessageResolver;
import ru.tordenor.clearing.util.services.RequestHelper;
import ru.tordenor.platform.enumeration.UserRole;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;

@Configuration
public class BeanConfiguration
{
    @Bean
    public IMessageResolver messageResolver(ImdgProvider imdgProvider)
    {
        return new IMDGMessageResolver(imdgProvider);
    }
    
    /**
     * Prototype scope gives each injection point its own RequestHelper, with
     * AccountError.GeneralError passed as its error code.
     */
    @Bean
    @Scope( "prototype" )
    public RequestHelper requestHelper(IMessageResolver messageResolver)
    {
        return new RequestHelper(messageResolver, AccountError.GeneralError);
    }
    
    // add user verification for admin user role
    @Bean
    @Scope( "prototype" )
    public UserRoleVerification userRoleVerification(ImdgProvider imdgProvider, IMessageResolver messageResolver)
    {
        // The check is bound to UserRole.Admin, with UserVerifyDenial passed as the denial error.
        return new UserRoleVerification(imdgProvider, messageResolver,
                                        UserRole.Admin, AccountError.UserVerifyDenial);
    }
}
