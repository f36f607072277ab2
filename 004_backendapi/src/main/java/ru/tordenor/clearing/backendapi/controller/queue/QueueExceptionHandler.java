/*
 * Turns exceptions thrown by controllers in the queue controller package and its subpackages into
 * BasicTordenorResponse JSON bodies, each with a numeric code and a message. For validation and
 * not-found errors, an EnumMessage's subject id becomes the code and the injected error resolver
 * supplies the text. Unreadable request bodies are mapped the same way, and anything else
 * collapses to a generic internal error. Highest precedence puts this advice ahead of other
 * controller advice for the same exceptions.
 */
package ru.tordenor.clearing.backendapi.controller.queue;

import com.fasterxml.jackson.databind.exc.UnrecognizedPropertyException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.context.request.WebRequest;
import org.springframework.web.servlet.mvc.method.annotation.ResponseEntityExceptionHandler;

import ru.tordenor.clearing.backendapi.controller.response.BasicTordenorResponse;
import ru.tordenor.clearing.backendapi.errors.ActionValidationException;
import ru.tordenor.clearing.backendapi.errors.BackEndError;
import ru.tordenor.clearing.backendapi.errors.NotFound404Exception;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;
import ru.tordenor.platform.utils.log.ExceptionUtils;

@ControllerAdvice(value = {"ru.tordenor.clearing.backendapi.controller.queue"})
@Order(Ordered.HIGHEST_PRECEDENCE)
public class QueueExceptionHandler extends ResponseEntityExceptionHandler {

    private final Logger log = LoggerFactory.getLogger(getClass());
    // Resolver bean qualified as errorResolver; it is used by every handler except the default one
    // to turn an EnumMessage into response text.
    private final IMessageResolver errorResolver;

    @Autowired
    public QueueExceptionHandler(
        @Qualifier("errorResolver") IMessageResolver errorResolver
    ) {
        this.errorResolver = errorResolver;
    }

    @ExceptionHandler(ActionValidationException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    @ResponseBody
    public BasicTordenorResponse handleValidationException(ActionValidationException e) {
        log.error("Default exception handler: {}", ExceptionUtils.getStackTrace(e));
        // Only the first error in the collection's iteration order is reported, so the collection
        // must hold at least one entry.
        EnumMessage firstError = e.getErrors().iterator().next();
        BasicTordenorResponse errorResponse = new BasicTordenorResponse();
        errorResponse.setCode(firstError.getSubject().getId());
        errorResponse.setMessage(this.errorResolver.resolve(firstError));
        return errorResponse;
    }

    // Overrides the base class hook for bodies Jackson could not read; the status and headers
    // passed in are ignored, and the answer is always 400. For example, a body with a field the
    // target class does not know yields UnknownJsonProperty with that field's name and is not
    // logged, while malformed JSON is logged and yields FailedToReadHttpMessage.
    protected ResponseEntity<Object> handleHttpMessageNotReadable(HttpMessageNotReadableException ex, HttpHeaders headers, HttpStatus status, WebRequest request) {
        BasicTordenorResponse errorResponse = new BasicTordenorResponse();

        EnumMessage message;
        if (ex.getCause() instanceof UnrecognizedPropertyException) {
            UnrecognizedPropertyException jacksonException = ((UnrecognizedPropertyException)ex.getCause());
            message = new EnumMessage(BackEndError.UnknownJsonProperty, jacksonException.getPropertyName());
        } else {
            log.error(ExceptionUtils.getStackTrace(ex));
            message =  new EnumMessage(BackEndError.FailedToReadHttpMessage);
        }
        errorResponse.setCode(message.getSubject().getId());
        errorResponse.setMessage(this.errorResolver.resolve(message));
        return new ResponseEntity(errorResponse, HttpStatus.BAD_REQUEST);
    }

    @ExceptionHandler(NotFound404Exception.class)
    @ResponseStatus(HttpStatus.NOT_FOUND)
    @ResponseBody
    public BasicTordenorResponse notFoundEx(NotFound404Exception ex) {
        BasicTordenorResponse response = new BasicTordenorResponse();
        EnumMessage message = ex.getError();
        response.setCode(message.getSubject().getId());
        response.setMessage(this.errorResolver.resolve(message));
        return response;
    }

    // Spring picks the most specific matching handler, so this catch-all only sees exceptions that
    // no other handler here or in the base class covers. Clients get code -1 and a fixed text,
    // while the stack trace stays in the log.
    @ExceptionHandler(Throwable.class)
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    @ResponseBody
    public BasicTordenorResponse handleDefault(Throwable e) {
        log.error("Default exception handler: {}", ExceptionUtils.getStackTrace(e));
        BasicTordenorResponse errorResponse = new BasicTordenorResponse();
        errorResponse.setCode(-1L);
        errorResponse.setMessage("internal server error");
        return errorResponse;
    }


}
