/*
 * Contract for action DTOs: each turns into a request of type T and reports an ActionType;
 * validate reports no errors unless overridden.
 */
package ru.tordenor.clearing.backendapi.domain.actions;

import java.util.Collection;
import java.util.Collections;

import ru.tordenor.clearing.platform.messaging.domain.ActionType;
import ru.tordenor.platform.utils.enumeration.EnumMessage;

public interface IAction<T> {
    
    T toRequest();
    
    ActionType getActionType();
    
    default Collection<EnumMessage> validate() {
        return Collections.emptyList();
    }
    
}
