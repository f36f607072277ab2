/*
 * Serves GET /sessions with all Session records held by the state loader, and exposes no write
 * endpoint. The handler reads the "Map_Session" entries through IStateLoader, typed by Session,
 * and receives them as a collection of string-keyed maps. It wraps them in a CommonGetAllResponse,
 * which Spring serializes as the body because of @ResponseBody.
 */
package ru.tordenor.clearing.backendapi.controller.queue.misc;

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

import ru.zennonia.classes.statics.data.misc.Session;
import ru.tordenor.clearing.backendapi.controller.queue.AbstractQueueController;
import ru.tordenor.clearing.backendapi.controller.response.entity.CommonGetAllResponse;
import ru.tordenor.clearing.backendapi.service.IOperator;
import ru.tordenor.clearing.backendapi.service.IStateLoader;

@Controller
@RequestMapping(value = "/sessions")
public class SessionController extends AbstractQueueController {

    /**
     * Source of session data for the GET handler; the base class holds the operator.
     */
    private final IStateLoader stateLoader;

    @Autowired
    public SessionController(
            IOperator operator,
            IStateLoader stateLoader
    ) {
        // Passes the operator to AbstractQueueController; nothing here calls it.
        super(operator);
        this.stateLoader = stateLoader;
    }

    @ApiOperation(
            value = "get all sessions."
    )
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class)
    })
    @RequestMapping(
            method = RequestMethod.GET
    )
    @ResponseBody
    public CommonGetAllResponse getAll() {
        // The map key and the class are passed together, and the entries come back as maps rather
        // than Session instances.
        Collection<Map<String, Object>> entity = stateLoader.getAllMetaTransform("Map_Session", Session.class);
        CommonGetAllResponse response = new CommonGetAllResponse();
        // The collection is handed to the wrapper as loaded, with no paging or filtering.
        response.fromEntity(entity);
        return response;
    }

}
