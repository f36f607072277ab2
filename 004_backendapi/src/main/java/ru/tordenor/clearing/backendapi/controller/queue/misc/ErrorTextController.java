/*
 * Serves GET /error-texts, returning every ErrorText record available from the state loader, with
 * no write operations. The handler reads the "Map_ErrorText" entries via IStateLoader, typed by
 * the ErrorText class, receives a collection of string-keyed maps, and wraps them in a
 * CommonGetAllResponse. Spring serializes that wrapper as the body because the method carries
 * @ResponseBody.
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

import ru.zennonia.classes.statics.data.messages.ErrorText;
import ru.tordenor.clearing.backendapi.controller.queue.AbstractQueueController;
import ru.tordenor.clearing.backendapi.controller.response.entity.CommonGetAllResponse;
import ru.tordenor.clearing.backendapi.service.IOperator;
import ru.tordenor.clearing.backendapi.service.IStateLoader;

@Controller
@RequestMapping(value = "/error-texts")
public class ErrorTextController extends AbstractQueueController {

    /**
     * Read dependency kept in this class; only the operator goes to the base.
     */
    private final IStateLoader stateLoader;

    @Autowired
    public ErrorTextController(
            IOperator operator,
            IStateLoader stateLoader
    ) {
        // The operator is stored by AbstractQueueController and is not called from this
        // controller.
        super(operator);
        this.stateLoader = stateLoader;
    }

    @ApiOperation(
            value = "get all ErrorText's."
    )
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class)
    })
    @RequestMapping(
            method = RequestMethod.GET
    )
    @ResponseBody
    public CommonGetAllResponse getAll() {
        // The map key selects which stored data is read, and the class gives its entry type; the
        // result is generic maps.
        Collection<Map<String, Object>> entity = stateLoader.getAllMetaTransform("Map_ErrorText", ErrorText.class);
        CommonGetAllResponse response = new CommonGetAllResponse();
        // The loaded entries reach the response unchanged by this method, so an empty map simply
        // gives an empty list.
        response.fromEntity(entity);
        return response;
    }

}
