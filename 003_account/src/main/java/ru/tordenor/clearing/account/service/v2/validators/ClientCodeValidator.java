/*
 * Checks client-code requests by building a rule set from an injected factory function for the
 * given request, running it up to its first failed rule, and turning that failure into message
 * text. The gateway entry point takes a TkrAccount and the backend entry point takes a
 * ClientCodeNewRequest, and both go through one generic helper, so they return the same
 * ValidationResult shape. Role verification and the update and delete validator factories are also
 * injected and held in fields.
 */
package ru.tordenor.clearing.account.service.v2.validators;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import ru.tordenor.clearing.account.model.ValidationResult;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.ClientCodeNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.ClientCodeUpdateRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.TkrAccount;
import ru.tordenor.clearing.platform.messaging.domain.cud.common.CommonDeleteRequest;
import ru.tordenor.clearing.util.security.UserRoleVerification;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;
import ru.tordenor.platform.utils.validation.IValidator;

@Service
public class ClientCodeValidator {
    private final Logger log = LoggerFactory.getLogger(this.getClass());

    private final UserRoleVerification userRoleVerification;
    /**
     * Each factory takes the request and returns a validator bound to it, so a new validator is
     * built for every call.
     */
    private final Function<ClientCodeNewRequest, IValidator> clientCodeNewRequestValidator;
    private final Function<ClientCodeUpdateRequest, IValidator> clientCodeUpdateRequestValidator;
    private final Function<CommonDeleteRequest, IValidator> clientCodeDeleteRequestValidator;
    private final Function<TkrAccount, IValidator> tkrAccountsGatewayValidator;
    private final IMessageResolver messageResolver;

    public ClientCodeValidator(UserRoleVerification userRoleVerification,
                               Function<ClientCodeNewRequest, IValidator> clientCodeNewRequestValidator,
                               Function<ClientCodeUpdateRequest, IValidator> clientCodeUpdateRequestValidator,
                               Function<CommonDeleteRequest, IValidator> clientCodeDeleteRequestValidator,
                               Function<TkrAccount, IValidator> tkrAccountsGatewayValidator,
                               IMessageResolver messageResolver) {

        this.userRoleVerification = userRoleVerification;
        this.clientCodeNewRequestValidator = clientCodeNewRequestValidator;
        this.clientCodeUpdateRequestValidator = clientCodeUpdateRequestValidator;
        this.clientCodeDeleteRequestValidator = clientCodeDeleteRequestValidator;
        this.tkrAccountsGatewayValidator = tkrAccountsGatewayValidator;
        this.messageResolver = messageResolver;
    }

    public ValidationResult checkGatewayRequest(TkrAccount gatewayAccountRequest) {
        return standardValidation(tkrAccountsGatewayValidator, gatewayAccountRequest);
    }

    public ValidationResult checkBackendNewRequest(ClientCodeNewRequest clientCodeNewRequest) {
        return standardValidation(clientCodeNewRequestValidator, clientCodeNewRequest);
    }

    /**
     * Shared by both entry points: it applies the factory, runs the validator, and resolves the
     * first error, if any, to text through the message resolver.
     */
    private <T> ValidationResult standardValidation(Function<T, IValidator> requestValidator, T request) {
        IValidator validator = requestValidator.apply(request);
        // The validator stops at the first failing rule. An empty Optional means every rule it ran
        // passed, and then no message is resolved.
        Optional<EnumMessage> error = validator.tillFirstError();
        // The holder lets the lambda below set a value, since a lambda cannot assign a local
        // variable. It starts empty, so a passing request gets an empty message.
        AtomicReference<Optional<String>> errorMsg = new AtomicReference<>(Optional.empty());
        error.ifPresent(err -> errorMsg.set(Optional.of(messageResolver.resolve(err))));
        // The result carries the validator with the error and its text, so whatever the rules
        // stored while running stays reachable from the result.
        return new ValidationResult(validator, error, errorMsg.get());
    }
}
