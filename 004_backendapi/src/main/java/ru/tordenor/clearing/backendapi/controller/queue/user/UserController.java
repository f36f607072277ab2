/*
 * Exposes user endpoints under /users: a list of all users, a lookup of the caller's own user id,
 * and an update of the caller's own record. The caller is identified by the username that
 * KeycloakUtils extracts from the Authentication in the current thread's Spring Security context.
 * getId matches that name against the identifier field of User objects in the Map_User grid.
 * update compares it with the username in the request body before passing the action to the
 * inherited processRequest. Both throw IllegalStateException when the caller cannot be matched.
 */
package ru.tordenor.clearing.backendapi.controller.queue.user;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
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
import ru.tordenor.clearing.backendapi.controller.queue.AbstractQueueController;
import ru.tordenor.clearing.backendapi.controller.request.cud.utilities.UserAuthAction;
import ru.tordenor.clearing.backendapi.controller.response.BasicTordenorResponse;
import ru.tordenor.clearing.backendapi.controller.response.cud.CudResponse;
import ru.tordenor.clearing.backendapi.controller.response.entity.CommonGetAllResponse;
import ru.tordenor.clearing.backendapi.controller.response.entity.user.UserIdResponse;
import ru.tordenor.clearing.backendapi.security.KeycloakUtils;
import ru.tordenor.clearing.backendapi.service.IOperator;
import ru.tordenor.clearing.backendapi.service.IStateLoader;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;

@Controller
@RequestMapping("/users")
public class UserController extends AbstractQueueController {

    /**
     * Written to only when getId or update rejects a request.
     */
    private Logger log = LoggerFactory.getLogger(getClass());

    private final IStateLoader stateLoader;
    /**
     * Handle to the Map_User grid, obtained once in the constructor; getId queries it directly,
     * while getAll reads the same map name through stateLoader.
     */
    private final Imdg<User> userImdg;

    @Autowired
    public UserController(IOperator operator,
                          IStateLoader stateLoader,
                          ImdgProvider imdgProvider) {
        super(operator);
        this.stateLoader = stateLoader;
        this.userImdg = imdgProvider.getImdg("Map_User", User.class);
    }

    @ApiOperation(value = "get all users.")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class)
    })
    @RequestMapping(method = RequestMethod.GET)
    public @ResponseBody
    CommonGetAllResponse getAll() {
        // Same read path as the other list endpoints: field maps from the state loader, wrapped
        // without filtering, so every user in the map is returned.
        Collection<Map<String, Object>> all = stateLoader.getAllMetaTransform("Map_User", User.class);
        CommonGetAllResponse response = new CommonGetAllResponse();
        response.fromEntity(all);
        return response;
    }

    @ApiOperation(value = "get my id.")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = UserIdResponse.class)
    })
    @RequestMapping(path = "get-my-id", method = RequestMethod.GET)
    public @ResponseBody
    UserIdResponse getId() {
        UserIdResponse response = new UserIdResponse();
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        String username = KeycloakUtils.getUserNameFromAuthentication(authentication);
        // A null username skips the grid lookup entirely; otherwise the grid is queried with a
        // single condition, identifier equal to the username.
        User user = username == null ? null : userImdg.getFirstObjectByFieldValues(Map.of("identifier", username));
        // Both a missing username and an unknown user end here. Authentication can succeed without
        // a matching User object, and in that case the request fails instead of returning an empty
        // id.
        if (user == null) {
            log.info("getId user {} authenticated, but User object was not created", username);
            throw new IllegalStateException("couldn't return user id");
        }
        // Only the found user's id is copied into the response payload; no other User fields are
        // returned.
        response.getPayload().setId(user.getId());
        return response;
    }

    @ApiOperation(value = "update user")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = CudResponse.class),
            @ApiResponse(code = 400, message = "Ошибка валидации", response = BasicTordenorResponse.class)
    })
    @RequestMapping(method = RequestMethod.PUT, consumes = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody
    CudResponse update(@RequestBody UserAuthAction userUpdateAction) throws ExecutionException, InterruptedException {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        String username = KeycloakUtils.getUserNameFromAuthentication(authentication);
        // a user may only update their own record
        if(username == null || !username.equals(userUpdateAction.getUsername())){
            log.warn("user {} sended update request for user {}", username, userUpdateAction.getUsername());
            throw new IllegalStateException("cannot perform delete action for " + username);
        }
        // The whole body, including its username, is sent unchanged as the user-update command.
        return processRequest("user-update", userUpdateAction);
    }

}
