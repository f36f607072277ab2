/*
 * Runs request commands and turns every outcome into a RequestInfoUpdate that carries the request
 * id and a status. Error text always comes from the shared IMessageResolver or from the exception
 * itself. requestFunction maps an expected ClearingBaseException to its resolved enum message or
 * its plain message. It maps any other exception to the configured general error. The remaining
 * helpers build the same reply shape directly, and the logger can be swapped after construction.
 */
package ru.tordenor.clearing.util.services;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.service.RequestInfoUpdate;
import ru.tordenor.clearing.platform.messaging.service.Status;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IEnumId;
import ru.tordenor.platform.utils.enumeration.IErrorEnumId;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;
import ru.tordenor.platform.utils.error.ClearingBaseException;
import ru.tordenor.platform.utils.log.ExceptionUtils;

public class RequestHelper {

    protected Logger log = LoggerFactory.getLogger(getClass());
    protected final IMessageResolver messageResolver;
    protected final IErrorEnumId generalError;

    /**
     * generalError is checked after it is assigned, but a null still throws NullPointerException
     * before the constructor returns.
     */
    public RequestHelper(IMessageResolver messageResolver, IErrorEnumId generalError) {
        Objects.requireNonNull(messageResolver);
        this.messageResolver = messageResolver;
        this.generalError = generalError;
        Objects.requireNonNull(generalError, "Required generalError enum");
    }

    /**
     * Same as the first constructor, but with a caller-supplied logger that must not be null.
     */
    public RequestHelper(Logger log, IMessageResolver messageResolver, IErrorEnumId generalError) {
        Objects.requireNonNull(log);
        Objects.requireNonNull(messageResolver);
        this.log = log;
        this.messageResolver = messageResolver;
        this.generalError = generalError;
        Objects.requireNonNull(generalError, "Required generalError enum");
    }

    /**
     * userRequest must not be null. It is read for logging before the command runs and again for
     * the reply id in both error branches.
     */
    public <X, T extends BaseRequest<X>> RequestInfoUpdate requestFunction(RequestCommand<T> command, T userRequest) {
        try {
            log.debug("{} request received, BaseRequest.id = {}", userRequest.getClass().getSimpleName(), userRequest.getId());
            //обрабатываем запрос
            final RequestInfoUpdate reply = command.command(userRequest);
            log.trace("Reply on request {}: {}", userRequest.getId(), reply);
            return reply;
        } catch (ClearingBaseException expectedE) {
            log.trace("{} return expected exception: {}", command, expectedE.toString());
            // An expected exception that carries an enum message is resolved through the resolver.
            // One without an enum message is answered with its own message text.
            final String message = expectedE.getEnumMsg() == null
                    ? expectedE.getMessage()
                    : messageResolver.resolve(expectedE.getEnumMsg());
            log.info("Response: {}", message);
            return new RequestInfoUpdate()
                    .setId(userRequest.getId())
                    .setStatus(Status.Error)
                    .setMessage(message);
        } catch (Exception unexpectedE) {
            // The full stack trace goes only to the log. The caller receives just the general
            // error text.
            log.error("Error at {}: {} ", command, ExceptionUtils.getStackTrace(unexpectedE));
            final String message = messageResolver.resolve(new EnumMessage(generalError));
            return new RequestInfoUpdate()
                    .setId(userRequest.getId())
                    .setStatus(Status.Error)
                    .setMessage(message);
        }
    }

    public RequestInfoUpdate makeErrorResponse(BaseRequest<?> request, EnumMessage msg) {
        // A null message gives an empty error text, and the resolver is not called.
        final String errorMsg = msg == null ? "" : messageResolver.resolve(msg);
        log.info("Response: {}", errorMsg);
        return new RequestInfoUpdate().setId(request.getId()).setStatus(Status.Error).setMessage(errorMsg);
    }

    public RequestInfoUpdate makeErrorResponse(BaseRequest<?> request, IErrorEnumId error, Object ... args) {
        return makeErrorResponse(request, new EnumMessage(error, args));
    }

    public RequestHelper setLogger(Logger log) {
        // A null argument keeps the current logger. Both paths return this, so calls can be
        // chained.
        if(log == null) {
            return this;
        }
        this.log = log;
        return this;
    }

    public RequestInfoUpdate success(Long id) {
        // Success replies carry no message text.
        return new RequestInfoUpdate(id, Status.Success, null);
    }
    public RequestInfoUpdate error(Long id, EnumMessage err) {
        // err is passed to the resolver as is. With IMDGMessageResolver, a null err becomes the
        // text "null".
        return new RequestInfoUpdate(id, Status.Error, messageResolver.resolve(err));
    }
    public RequestInfoUpdate error(Long id,  IEnumId sbj, Object... args) {
        EnumMessage error = new EnumMessage(sbj, args);
        return new RequestInfoUpdate(id, Status.Error, messageResolver.resolve(error));
    }

    /**
     * A single-method interface, so a lambda can be passed to requestFunction. The checked
     * ClearingBaseException may escape here so requestFunction can map it.
     */
    public interface RequestCommand<T> {
        RequestInfoUpdate command(T request) throws ClearingBaseException;
    }
}
