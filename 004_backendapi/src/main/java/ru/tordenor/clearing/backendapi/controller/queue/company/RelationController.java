/*
 * Handles relations under /relations and exposes only a listing and an update; this controller has
 * no create or delete mapping. The listing reads stored Relation entries through the IStateLoader
 * and returns them as maps inside a CommonGetAllResponse. The update puts the path id on a
 * RelationUpdateAction and submits it through the inherited processRequest under the command name
 * relation-update.
 */
package ru.tordenor.clearing.backendapi.controller.queue.company;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

import ru.zennonia.classes.statics.data.company.relation.Relation;
import ru.tordenor.clearing.backendapi.controller.queue.AbstractQueueController;
import ru.tordenor.clearing.backendapi.controller.request.cud.company.RelationUpdateAction;
import ru.tordenor.clearing.backendapi.controller.response.BasicTordenorResponse;
import ru.tordenor.clearing.backendapi.controller.response.cud.CudResponse;
import ru.tordenor.clearing.backendapi.controller.response.entity.CommonGetAllResponse;
import ru.tordenor.clearing.backendapi.service.IOperator;
import ru.tordenor.clearing.backendapi.service.IStateLoader;

@Controller
@RequestMapping(value = "/relations")
public class RelationController extends AbstractQueueController {

    /**
     * Read-only access for getAll. The update goes through the base class's operator instead.
     */
    private final IStateLoader stateLoader;

    /**
     * The operator goes to the base class, which makes processRequest usable by update.
     */
    @Autowired
    public RelationController(IOperator operator, IStateLoader stateLoader) {
        super(operator);
        this.stateLoader = stateLoader;
    }

    @ApiOperation(
            value = "get all Relation's."
    )
    @ApiResponses(
            value = {
                    @ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class)
            }
    )
    @RequestMapping(method = RequestMethod.GET)
    public @ResponseBody CommonGetAllResponse getAll() {

        // Uses the name Map_Relation with the Relation class to get every stored relation as a
        // field map. The result is handed to fromEntity unchanged, including when it is empty.
        Collection<Map<String, Object>> all = stateLoader.getAllMetaTransform("Map_Relation", Relation.class);
        CommonGetAllResponse response = new CommonGetAllResponse();
        response.fromEntity(all);
        return response;
    }

    @ApiOperation(
            value = "update relation."
    )
    @ApiResponses(
            value = {
                    @ApiResponse(code = 200, message = "OK", response = CudResponse.class),
                    @ApiResponse(code = 400, message = "Ошибка валидации", response = BasicTordenorResponse.class)
            }
    )
    @RequestMapping(value = "/{id}", method = RequestMethod.PUT, consumes = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody CudResponse update(
            @PathVariable("id")
            @ApiParam(value = "Идентификатор изменяемого объекта.", required = true, example = "1234") Long id,
            @RequestBody
            @ApiParam(value = "Новые значения полей объекта.", required = true) RelationUpdateAction relationUpdateAction
    )
            throws ExecutionException, InterruptedException {
        // Setting the id from the path first means the submitted command always targets the URL's
        // record, whatever id the body held. For example, PUT /relations/42 is submitted with id
        // 42.
        relationUpdateAction.setId(id);
        return processRequest("relation-update", relationUpdateAction);
    }
}
