/*
 * Turns a validated IAction into a BaseRequest, publishes it to the Kafka topic named by the
 * destination and returns the generated request id. Both sendRequestToQueue overloads run the same
 * sequence. First throwValidate runs the action's own checks and then the two validator providers.
 * Then a new id comes from the Imdg id generator and a user id is attached, either from the
 * security context or from the caller. Finally a RequestInfo with that id is inserted into storage
 * and the send is awaited.
 */
package ru.tordenor.clearing.backendapi.service.impl;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.apache.commons.lang3.StringUtils;
import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.user.User;
import ru.tordenor.clearing.backendapi.controller.response.cud.QueueSuccessResponse;
import ru.tordenor.clearing.backendapi.domain.actions.IAction;
import ru.tordenor.clearing.backendapi.errors.ActionValidationException;
import ru.tordenor.clearing.backendapi.errors.BackEndError;
import ru.tordenor.clearing.backendapi.errors.NotFound404Exception;
import ru.tordenor.clearing.backendapi.security.KeycloakUtils;
import ru.tordenor.clearing.backendapi.service.IOperator;
import ru.tordenor.clearing.backendapi.service.validation.ActionMetaValidation;
import ru.tordenor.clearing.backendapi.service.validation.ActionValidationProvider;
import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.service.RequestInfo;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgId;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.log.ExceptionUtils;
import ru.tordenor.platform.utils.validation.IValidator;

@Service
public class OperatorImpl implements IOperator {
    protected final Logger log = org.slf4j.LoggerFactory.getLogger(getClass());
    private final Producer<String, Object> kafka;
    /**
     * Each nextId call gives the id used both for the message and for its RequestInfo entry.
     */
    private final ImdgId idGenerator;
    private final ImdgProvider imdgProvider;
    private final ActionMetaValidation actionMetaValidation;
    private final ActionValidationProvider validation;
    private final Imdg<User> userImdg;

    public OperatorImpl(final Producer<String, Object> kafka, final ImdgProvider imdgProvider, final ActionMetaValidation actionMetaValidation, final ActionValidationProvider validation) {
        this.kafka = kafka;
        this.idGenerator = imdgProvider.getImdgIdGenerator();
        this.imdgProvider = imdgProvider;
        this.actionMetaValidation = actionMetaValidation;
        this.validation = validation;
        this.userImdg = imdgProvider.getImdg("Map_User", User.class);
    }

    /**
     * Reads the login from the current thread's authentication and finds the first User whose
     * identifier equals it. Returns null, with a warning, when the login is empty or no user
     * matches.
     */
    protected Long currentUserId() {
        final Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        final String userLogin = KeycloakUtils.getUserNameFromAuthentication(authentication);
        // The empty check also keeps a null login out of Map.of, which rejects null values.
        final User current = StringUtils.isEmpty(userLogin) ? null : userImdg.getFirstObjectByFieldValues(
                Map.of("identifier", userLogin)
        );
        if (current == null) {
            log.warn("UserID not found by login \"{}\"", userLogin);
            return null;
        }
        return current.getId();
    }

    @Override
    public QueueSuccessResponse sendRequestToQueue(final String destination, final IAction<?> iAction, final boolean appendUserId) throws ExecutionException, InterruptedException {
        throwValidate(destination, iAction);

        final BaseRequest<Object> request = new BaseRequest<>();
        request.setId(idGenerator.nextId());
        request.setActionType(iAction.getActionType());
        request.setRequestPayload(iAction.toRequest());
        // When appendUserId is false the request carries no user id; when it is true and no user
        // is found, the user id is null.
        if (appendUserId) {
            request.setUserId(currentUserId());
        }

        // The RequestInfo entry keyed by the request id is inserted before the message is
        // published.
        saveRequestToStorage(destination, request);

        // The record has no key, so the producer's partitioner picks the partition. get blocks
        // until the broker acknowledges, so a failed send reaches the caller as an
        // ExecutionException.
        final Future<RecordMetadata> send = kafka.send(new ProducerRecord<>(destination, request));
        send.get();

        log.debug("Request id={} by user {} send to queue \"{}\". Action: {}", request.getId(), request.getUserId(), destination, iAction);

        return new QueueSuccessResponse(request.getActionType(), request.getId());
    }

    @Override
    public QueueSuccessResponse sendRequestToQueue(final String destination, final IAction<?> iAction, final Long userId) throws ExecutionException, InterruptedException {
        throwValidate(destination, iAction);

        final BaseRequest<Object> request = new BaseRequest<>();
        request.setId(idGenerator.nextId());
        request.setActionType(iAction.getActionType());
        request.setRequestPayload(iAction.toRequest());
        {
            // A missing userId does not stop the send. The warning carries the stack trace of a
            // freshly built exception, so the log shows which call path passed null.
            if (userId == null) {
                log.warn("userId not set, Stacktrace: {}", ExceptionUtils.getStackTrace(new IllegalArgumentException("Empty userId")));
            } else {
                request.setUserId(userId);
            }
        }

        saveRequestToStorage(destination, request);

        final Future<RecordMetadata> send = kafka.send(new ProducerRecord<>(destination, request));
        send.get();

        log.debug("Request id={} by user {} send to queue \"{}\". Action: {}", request.getId(), userId, destination, iAction);

        return new QueueSuccessResponse(request.getActionType(), request.getId());
    }

    private void saveRequestToStorage(final String destination, final BaseRequest<Object> request) {
        final Imdg<RequestInfo> requestStorage = imdgProvider.getImdg("Map_RequestInfo", RequestInfo.class);
        // RequestInfo is built from the request id alone; storeId is the id the storage assigns
        // and is only logged.
        RequestInfo requestInfo = RequestInfo.create(request.getId());
        final Long storeId = requestStorage.insert(requestInfo);
        log.trace("Request id={} saved as RequestInfo with id={}", request.getId(), storeId);
    }

    /**
     * Three checks run in order, and the first failure throws. They are the action's own validate
     * result (all messages thrown together), then the metadata validator keyed by the action's
     * class, then the validator keyed by destination. A null validator means that stage has no
     * rule and is skipped.
     */
    private void throwValidate(String destination, IAction<?> iAction) {
        final Collection<EnumMessage> validationErrors = iAction.validate();
        if (validationErrors.size() > 0) {
            throw new ActionValidationException(validationErrors);
        }

        final IValidator metaValidator = actionMetaValidation.getValidator(destination, iAction);
        if (metaValidator != null) {
            metaValidator.tillFirstError().ifPresent(enumMessage -> {
                // Only the first error of each validator is used. An error whose subject matches
                // ResourceNotFound becomes NotFound404Exception, anything else an
                // ActionValidationException. Both are thrown inside the lambda, so they must be
                // unchecked to escape ifPresent.
                if (enumMessage.getSubject().equalsById(BackEndError.ResourceNotFound.getId())) {
                    throw new NotFound404Exception(enumMessage);
                }

                throw new ActionValidationException(enumMessage);
            });
        }

        final IValidator validator = validation.getValidator(destination, iAction);
        if (validator != null) {
            validator.tillFirstError().ifPresent(enumMessage -> {
                if (enumMessage.getSubject().equalsById(BackEndError.ResourceNotFound.getId())) {
                    throw new NotFound404Exception(enumMessage);
                }

                throw new ActionValidationException(enumMessage);
            });
        }
    }

}
