/*
 * Wraps one UserLogoutRequest that callers fill through getAuthRequest. toRequest returns that
 * same object unchanged, tagged as a SYSTEM action.
 */
package ru.tordenor.clearing.backendapi.controller.request.cud.utilities;

import ru.tordenor.clearing.backendapi.domain.actions.IAction;
import ru.tordenor.clearing.platform.messaging.domain.ActionType;
import ru.tordenor.clearing.platform.messaging.domain.cud.utilities.UserLogoutRequest;

public class UserLogoutAction implements IAction<UserLogoutRequest>{

    private final UserLogoutRequest authRequest = new UserLogoutRequest();

    public UserLogoutRequest getAuthRequest() {
        return authRequest;
    }

    @Override
    public UserLogoutRequest toRequest() {
        return authRequest;
    }

    @Override
    public ActionType getActionType () {
        return ActionType.SYSTEM;
    }

}
