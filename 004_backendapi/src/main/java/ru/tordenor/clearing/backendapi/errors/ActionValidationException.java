/*
 * Unchecked exception carrying a collection of EnumMessage validation errors; the single-error
 * constructors wrap their argument in an immutable one-element list.
 */
package ru.tordenor.clearing.backendapi.errors;

import java.util.Collection;
import java.util.List;

import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IEnumId;

public class ActionValidationException extends RuntimeException {
    protected Collection<EnumMessage> errors;
    
    /**
     * Keeps the given collection as passed, without copying it.
     */
    public ActionValidationException(Collection<EnumMessage> errors) {
        this.errors = errors;
    }
    
    public ActionValidationException(EnumMessage error) {
        this.errors = List.of(error);
    }
    
    public ActionValidationException(IEnumId subject, Object... args) {
        this.errors = List.of(new EnumMessage(subject, args));
    }
    
    public Collection<EnumMessage> getErrors() {
        return errors;
    }

    @Override
    public String toString() {
        // No constructor passes a message to RuntimeException, so getMessage returns null and the
        // output reads message:null.
        return "ActionValidationException{" +
            "message:" + getMessage() +
            ", errors=" + errors +
            '}';
    }
}
