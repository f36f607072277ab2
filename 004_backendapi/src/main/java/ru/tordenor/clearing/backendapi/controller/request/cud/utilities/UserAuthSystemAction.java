/*
 * Action for a system-level user authentication. The caller fills the single UserAuthRequest it
 * holds through getAuthRequest, and toRequest later returns that same object. Validation covers
 * only repeated roles, not whether each role is known.
 */
package ru.tordenor.clearing.backendapi.controller.request.cud.utilities;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import ru.tordenor.clearing.backendapi.domain.actions.IAction;
import ru.tordenor.clearing.backendapi.errors.BackEndError;
import ru.tordenor.clearing.platform.messaging.domain.ActionType;
import ru.tordenor.clearing.platform.messaging.domain.cud.utilities.UserAuthRequest;
import ru.tordenor.platform.utils.enumeration.EnumMessage;

public class UserAuthSystemAction implements IAction<UserAuthRequest>{

    /**
     * Created once and never replaced, so every change made through the getter is what toRequest
     * sends.
     */
    private final UserAuthRequest authRequest = new UserAuthRequest();

    public UserAuthRequest getAuthRequest() {
        return authRequest;
    }

    @Override
    public Collection<EnumMessage> validate() {
        // Same distinct-count test as for user roles: for ["X","X"], 1 distinct is not equal to
        // size 2, so KeycloakRepeatedRoles is returned.
        long count = authRequest.getRoles().stream().distinct().count();
        
		if (count != authRequest.getRoles().size()) {
            return List.of(new EnumMessage(BackEndError.KeycloakRepeatedRoles));
        }
        return Collections.emptyList();
    }

    @Override
    public UserAuthRequest toRequest() {
        return authRequest;
    }

    @Override
    public ActionType getActionType () {
        return ActionType.SYSTEM;
    }

}
