/*
 * Declares shared Spring beans for the gateway: a message resolver, a role verification object
 * created anew for each injection, a fixed worker pool, a lenient JSON mapper, and two concurrent
 * maps that other beans share as state. The resolver bean calls waitAvailable on the IMDG provider
 * before it is constructed. Each role verification instance takes that resolver as a dependency,
 * so it is built only after that call returns.
 */
package ru.tordenor.clearing.gatewayapi.config;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;

import ru.tordenor.clearing.gatewayapi.controller.inbound.request.operations.SentAsset;
import ru.tordenor.clearing.gatewayapi.controller.outbound.request.OutboundRequest;
import ru.tordenor.clearing.gatewayapi.errors.GatewayError;
import ru.tordenor.clearing.util.security.UserRoleVerification;
import ru.tordenor.clearing.util.services.IMDGMessageResolver;
import ru.tordenor.platform.enumeration.UserRole;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;

import static org.springframework.beans.factory.config.ConfigurableBeanFactory.SCOPE_PROTOTYPE;

@Configuration
public class BeanConfiguration {

    @Bean
    public IMessageResolver messageResolver(ImdgProvider imdgProvider) {
        // Called before the resolver is constructed, so construction follows the provider's
        // availability wait.
        imdgProvider.waitAvailable();
        return new IMDGMessageResolver(imdgProvider);
    }

    @Bean
    @Scope(SCOPE_PROTOTYPE)
    public UserRoleVerification userRoleVerification(ImdgProvider imdgProvider, IMessageResolver messageResolver) {
        return new UserRoleVerification(imdgProvider, messageResolver, UserRole.Admin, GatewayError.UserVerifyDenial);
    }

    @Bean("gatewayExecutor")
    public ExecutorService executor() {
        // Ten threads fixed; tasks submitted while all ten are busy wait in the executor's
        // unbounded queue.
        return Executors.newFixedThreadPool(10);
    }

    @Bean("sentAssets")
    public Map<Long, List<SentAsset>> sentAssets() {
        // The concurrent map lets several threads add and remove entries, but the List values
        // themselves get no concurrency from it.
        return new ConcurrentHashMap<>();
    }

    @Bean
    public ObjectMapper objectMapper() {
        // Unknown JSON properties are ignored rather than failing deserialization, so extra fields
        // in incoming JSON do not break reads.
        return new ObjectMapper()
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    @Bean
    public Map<UUID, OutboundRequest> outboundRequestByUuid() {
        return new ConcurrentHashMap<>();
    }
}
