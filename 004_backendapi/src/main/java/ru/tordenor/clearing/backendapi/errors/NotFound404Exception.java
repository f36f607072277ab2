/*
 * Unchecked exception holding one EnumMessage; the String constructor files the comment under
 * BackEndError.ResourceNotFound, and the other takes a prepared message.
 */
package ru.tordenor.clearing.backendapi.errors;

import ru.tordenor.platform.utils.enumeration.EnumMessage;

public class NotFound404Exception extends RuntimeException {
    
    private final EnumMessage error;
    
    public NotFound404Exception(String comment) {
        this.error = new EnumMessage(BackEndError.ResourceNotFound, comment);
    }
    
    public NotFound404Exception(EnumMessage error) {
        this.error = error;
    }
    
    public EnumMessage getError() {
        return error;
    }
}
