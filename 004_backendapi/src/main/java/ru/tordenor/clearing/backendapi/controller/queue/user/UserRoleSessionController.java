/*
 * Serves GET /user-role-sessions, a read-only list of UserRoleSession entries read from the
 * Map_UserRoleSession state map through IStateLoader and returned as a CommonGetAllResponse.
 */
package ru.tordenor.clearing.backendapi.controller.queue.user;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.Collection;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

import ru.zennonia.classes.statics.data.user.UserRoleSession;
import ru.tordenor.clearing.backendapi.controller.response.entity.CommonGetAllResponse;
import ru.tordenor.clearing.backendapi.service.IStateLoader;

@Controller
@RequestMapping("/user-role-sessions")
public class UserRoleSessionController {

    /**
     * This is the only dependency; with no IOperator the controller has no write endpoints, so
     * sessions cannot be changed through it.
     */
    private final IStateLoader stateLoader;

    @Autowired
    public UserRoleSessionController(IStateLoader stateLoader) {
        this.stateLoader = stateLoader;
    }

    @ApiOperation(value = "get all user role sessions.")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class)
    })
    @RequestMapping(method = RequestMethod.GET)
    public @ResponseBody
    CommonGetAllResponse getAll() {
        // Entries arrive as maps of field names to values and are passed to fromEntity as a whole,
        // with no filtering by user or role.
        Collection<Map<String, Object>> all = stateLoader.getAllMetaTransform("Map_UserRoleSession", UserRoleSession.class);
        CommonGetAllResponse response = new CommonGetAllResponse();
        response.fromEntity(all);
        return response;
    }
}
