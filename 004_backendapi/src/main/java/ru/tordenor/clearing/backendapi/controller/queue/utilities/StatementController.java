/*
 * Serves read-only HTTP endpoints under /statements that return Statement records kept in the
 * "Map_Statement" store. The list endpoint has IStateLoader turn every stored Statement into a
 * metadata-shaped map and wraps the collection in CommonGetAllResponse. The by-id endpoint loads
 * one typed Statement and converts it to a map through GetResponseFactory before wrapping it. Both
 * endpoints name the same store, so renaming it means changing both calls. The constructor hands
 * the operator to AbstractQueueController.
 */
package ru.tordenor.clearing.backendapi.controller.queue.utilities;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

import ru.zennonia.classes.statics.data.statement.Statement;
import ru.tordenor.clearing.backendapi.controller.queue.AbstractQueueController;
import ru.tordenor.clearing.backendapi.controller.response.BasicTordenorResponse;
import ru.tordenor.clearing.backendapi.controller.response.entity.CommonGetAllResponse;
import ru.tordenor.clearing.backendapi.controller.response.entity.CommonGetByIdResponse;
import ru.tordenor.clearing.backendapi.errors.NotFound404Exception;
import ru.tordenor.clearing.backendapi.meta.GetResponseFactory;
import ru.tordenor.clearing.backendapi.service.IOperator;
import ru.tordenor.clearing.backendapi.service.IStateLoader;

@Controller
@RequestMapping("/statements")
public class StatementController extends AbstractQueueController {

    /**
     * Provides both the bulk metadata transform and the typed single lookup against the named
     * store.
     */
    private final IStateLoader stateLoader;
    /**
     * Turns a single loaded Statement into the field map placed in the by-id response.
     */
    private final GetResponseFactory responseMetaFactory;

    @Autowired
    public StatementController(IOperator operator,
                               IStateLoader stateLoader,
                               GetResponseFactory responseMetaFactory) {
        super(operator);
        this.stateLoader = stateLoader;
        this.responseMetaFactory = responseMetaFactory;
    }

    @ApiOperation(value = "get all Statement's.")
    @ApiResponses({
            @ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class),
    })
    @RequestMapping(method = RequestMethod.GET)
    @ResponseBody
    public CommonGetAllResponse getAll() {
        // The loader does the metadata shaping itself here, so unlike getById no
        // GetResponseFactory call is needed. An empty store yields an empty collection rather than
        // an error.
        Collection<Map<String, Object>> all = stateLoader.getAllMetaTransform("Map_Statement", Statement.class);
        CommonGetAllResponse response = new CommonGetAllResponse();
        response.fromEntity(all);
        return response;
    }

    @ApiOperation(value = "get Statement by Id.")
    @ApiResponses({
            @ApiResponse(code = 200, message = "OK", response = CommonGetByIdResponse.class),
            @ApiResponse(code = 400, message = "Ошибка валидации", response = BasicTordenorResponse.class)
    })
    @RequestMapping(value = "/{id}", method = RequestMethod.GET)
    @ResponseBody
    public CommonGetByIdResponse getById(
            @ApiParam(value = "Идентификатор объекта", required = true, example = "1234")
            @PathVariable("id")
                    Long id) {
        // The id comes from the path; a non-numeric segment fails conversion to Long before this
        // method runs.
        Optional<Statement> statement = stateLoader.getById(id, "Map_Statement", Statement.class);
        CommonGetByIdResponse response = new CommonGetByIdResponse();
        // An absent record becomes NotFound404Exception whose message is the id as text. For
        // example, GET /statements/1234 with no match throws with message "1234".
        if (statement.isEmpty()) {
            throw new NotFound404Exception(String.valueOf(id));
        } else {
            Statement stmt = statement.get();
            // Field selection is driven by metadata, so the response map follows the metadata
            // rather than every Statement field.
            Map<String, Object> extractedByMeta = responseMetaFactory.responseFromObject(stmt);
            response.fromEntity(extractedByMeta);
            return response;
        }
    }

}
