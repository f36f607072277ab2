/*
 * Exposes the logged-in user's settings under /utilities/user-settings. GET returns only that
 * user's settings, and PUT submits an update through the base class's queue processing. Both
 * methods resolve the caller the same way. They take the authentication from
 * SecurityContextHolder, extract the username with KeycloakUtils, and find the first User in
 * "Map_User" whose "identifier" equals it. That user's id then scopes the read or is written into
 * the update action. If the username or the user is missing, IllegalStateException is thrown
 * before any settings read or queue submission.
 */
package ru.tordenor.clearing.backendapi.controller.queue.utilities;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

import ru.zennonia.classes.statics.data.user.User;
import ru.zennonia.classes.statics.data.user.UserSettings;
import ru.tordenor.clearing.backendapi.controller.queue.AbstractQueueController;
import ru.tordenor.clearing.backendapi.controller.request.cud.utilities.UserSettingsUpdateAction;
import ru.tordenor.clearing.backendapi.controller.response.BasicTordenorResponse;
import ru.tordenor.clearing.backendapi.controller.response.cud.CudResponse;
import ru.tordenor.clearing.backendapi.controller.response.entity.CommonGetAllResponse;
import ru.tordenor.clearing.backendapi.security.KeycloakUtils;
import ru.tordenor.clearing.backendapi.service.IOperator;
import ru.tordenor.clearing.backendapi.service.IStateLoader;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;

@Controller
@RequestMapping("/utilities/user-settings")
public class UserSettingsController extends AbstractQueueController {

    private final IStateLoader stateLoader;
    /**
     * Obtained once in the constructor and reused by both request methods for the username-to-User
     * lookup.
     */
    private final Imdg<User> userImdg;


    @Autowired
    public UserSettingsController(IOperator operator,
                                 IStateLoader stateLoader,
                                 ImdgProvider imdgProvider) {
        super(operator);
        this.stateLoader = stateLoader;
        // The store name and type are fixed here, so every request searches the same "Map_User"
        // store.
        userImdg = imdgProvider.getImdg("Map_User", User.class);
    }


    @ApiOperation(value = "get all user settings for current user.")
    @ApiResponses({
            @ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class),
    })
    @RequestMapping(method = RequestMethod.GET)
    @ResponseBody
    public CommonGetAllResponse getAllForCurrentUser() {
        final Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        final String username = KeycloakUtils.getUserNameFromAuthentication(authentication);
        // The null check must come first because Map.of rejects null values. Without it a missing
        // username would fail with a NullPointerException instead of the descriptive exception
        // below.
        final User user = username == null ?
                null : userImdg.getFirstObjectByFieldValues(Map.of("identifier", username));
        if (user == null) {
            // This covers both a missing username and a username with no matching User. The
            // message then ends in "null" or the unmatched name.
            throw new IllegalStateException("cannot obtain userId from logged in user " + username);
        }

        // The filter keeps only settings whose userId equals the caller's id. For example, a
        // caller whose User id is 42 gets only rows with userId 42.
        Collection<Map<String, Object>> all = stateLoader.getAllMetaTransform("Map_UserSettings", UserSettings.class,
                Map.of("userId", user.getId()));
        CommonGetAllResponse response = new CommonGetAllResponse();
        response.fromEntity(all);
        return response;
    }

    @ApiOperation(value = "update user settings.")
    @ApiResponses({
            @ApiResponse(code = 200, message = "OK", response = CudResponse.class),
            @ApiResponse(code = 400, message = "Ошибка валидации", response = BasicTordenorResponse.class)
    })
    @RequestMapping(method = RequestMethod.PUT, consumes = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public CudResponse update(
            @ApiParam(value = "Новые значения полей объекта.", required = true)
            @RequestBody
                    UserSettingsUpdateAction userSettingsUpdateAction
    ) throws ExecutionException, InterruptedException {
        final Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        final String username = KeycloakUtils.getUserNameFromAuthentication(authentication);
        // This is the same resolution as in getAllForCurrentUser, including the null guard needed
        // before Map.of.
        final User user = username == null ?
                null : userImdg.getFirstObjectByFieldValues(Map.of("identifier", username));
        if (user == null) {
            throw new IllegalStateException("cannot obtain userId from logged in user " + username);

        }

        // Any userId sent in the JSON body is overwritten, so the submitted action always carries
        // the resolved caller's id.
        userSettingsUpdateAction.setUserId(user.getId());
        // The action goes to the inherited processRequest under the key "user-settings-update",
        // and its CudResponse is returned unchanged. ExecutionException and InterruptedException
        // from that call propagate to the caller.
        return processRequest("user-settings-update", userSettingsUpdateAction);
    }

}
