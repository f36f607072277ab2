package ru.tordenor.clearing.validation.common;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.service.RequestInfoUpdate;
import ru.tordenor.clearing.platform.messaging.service.Status;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;
import ru.tordenor.platform.utils.error.ValidationException;
import ru.tordenor.platform.utils.validation.IValidator;

/**
 * Runs a request validator and turns its first error into either a status update or an exception.
 * Error ids are turned into message text by the resolver.
 */
public class ValidationHelper {
    private final static Logger log = LoggerFactory.getLogger(ValidationHelper.class);

    private IMessageResolver messageResolver;

    public ValidationHelper(IMessageResolver messageResolver) {
        // The resolver is required at construction because validateTillFirstError resolves every
        // reported error through it.
        Objects.requireNonNull(messageResolver);
        this.messageResolver = messageResolver;
    }

    /**
     * Возвращает <code>RequestInfoUpdate</code> с описанием первой обнаруженной ошибки валидации согласно
     * правилам, описанным в <code>validatorBuilder</code>.
     *
     * @param userRequest запрос
     * @param <R> тип запроса
     * @param validatorBuilder функция, создающая по запросу объект <code>IValidator</code>.
     * @return <code>null</code> если ошибок не обнаружено или <code>validatorBuilder</code> не задан,
     *          иначе <code>RequestInfoUpdate</code> с описанием первой обнаруженной ошибки валидации
     *          и статусом "Error"
     */
    public <R> RequestInfoUpdate validateTillFirstError(
            BaseRequest<R> userRequest,
            Function<R, IValidator> validatorBuilder) {
        // With no builder, validation is skipped and the request counts as valid, so the result is
        // null.
        if (null != validatorBuilder) {
            R req = userRequest.getRequestPayload();
            IValidator validator = validatorBuilder.apply(req);
            Optional<EnumMessage> validationError = validator.tillFirstError();
            if (validationError.isPresent()) {
                // Only the first error found is resolved and reported.
                String errorMsg = messageResolver.resolve(validationError.get());
                log.warn("validation error for {} error={}, id={}: {}", req.getClass().getSimpleName(), validationError.get().getSubject(),
                        userRequest.getId(), errorMsg);
                // The update carries the request id so the error can be matched to the request
                // that caused it.
                return new RequestInfoUpdate().setId(userRequest.getId()).setStatus(Status.Error).setMessage(errorMsg);
            }
        }
        return null;
    }

    /**
     * Проверяет объект согласно правилам описанным в <code>validatorBuilder</code>.
     * При обнаружении первой ошибки выбрасывает соответствующее исключение.
     *
     * @param req объект для тестирования.
     * @param <R> тип запроса
     * @throws ValidationException в случае обнаружения ошибки валидации
     */
    public <R> void validateTillFirstErrorAndThrow(
            R req,
            Function<R, IValidator> validatorBuilder) throws ValidationException {
        // Unlike validateTillFirstError, a null builder is not tolerated here and gives a
        // NullPointerException.
        IValidator validator = validatorBuilder.apply(req);
        Optional<EnumMessage> validationError = validator.tillFirstError();
        if (validationError.isPresent()) {
            // The exception carries the error id, not resolved message text.
            throw new ValidationException(validationError.get());
        }
    }
    public IMessageResolver getMessageResolver() {
        return messageResolver;
    }

    public void setMessageResolver(IMessageResolver messageResolver) {
        this.messageResolver = messageResolver;
    }
}
