/*
 * Logs errors through SLF4J after turning EnumMessage values into text with the injected message
 * resolver.
 */
package ru.tordenor.clearing.service;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;

@Component
public class LoggingService {
    private final Logger log = LoggerFactory.getLogger(this.getClass());
    private final IMessageResolver errorResolver;

    @Autowired
    public LoggingService(IMessageResolver errorResolver) {
        this.errorResolver = errorResolver;
    }

    /**
     * For example, logError("Failed for id {}", err, 42) logs with the pattern "Failed for id {}
     * {}" and the parameters [42, resolved text]. A null args array gives a one-element array
     * holding only the text.
     */
    public void logError(String message, EnumMessage error, Object... args) {
        // the resolved error text fills the trailing placeholder after the caller's arguments
        Object[] params = args == null ? new Object[1] : Arrays.copyOf(args, args.length + 1);
        params[params.length - 1] = errorResolver.resolve(error);
        log.error(message + " {}", params);
    }

    /**
     * The resolved text goes in as a parameter rather than as the pattern, so braces inside it are
     * not treated as placeholders.
     */
    public void logError(EnumMessage error) {
        log.error("{}", errorResolver.resolve(error));
    }
}
