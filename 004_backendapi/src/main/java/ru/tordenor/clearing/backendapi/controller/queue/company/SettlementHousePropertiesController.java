/*
 * Exposes settlement house properties over HTTP under one base path. Create, update and delete
 * each become an action object that is handed, with its own fixed command name, to processRequest
 * from the base class. Reads skip that path and go straight to the state loader. So the write
 * handlers never touch stateLoader, and getAll never calls processRequest. The operator given to
 * the constructor goes to the superclass, and this class keeps only the loader.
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

import ru.zennonia.classes.statics.data.company.SettlementHouseProperties;
import ru.tordenor.clearing.backendapi.controller.queue.AbstractQueueController;
import ru.tordenor.clearing.backendapi.controller.request.cud.common.CommonDeleteAction;
import ru.tordenor.clearing.backendapi.controller.request.cud.company.SettlementHousePropertiesNewAction;
import ru.tordenor.clearing.backendapi.controller.request.cud.company.SettlementHousePropertiesUpdateAction;
import ru.tordenor.clearing.backendapi.controller.response.BasicTordenorResponse;
import ru.tordenor.clearing.backendapi.controller.response.cud.CudResponse;
import ru.tordenor.clearing.backendapi.controller.response.entity.CommonGetAllResponse;
import ru.tordenor.clearing.backendapi.service.IOperator;
import ru.tordenor.clearing.backendapi.service.IStateLoader;

/**
 * Controller про актуальные свойства УРД
 *
 */
@Controller
@RequestMapping("/settlement-house-properties")
public class SettlementHousePropertiesController extends AbstractQueueController {
    /**
     * Only getAll uses this, to read the current records; none of the write handlers touch it.
     */
    private final IStateLoader stateLoader;

    /**
     * Spring supplies both dependencies. The operator is passed up to AbstractQueueController,
     * whose processRequest the write handlers depend on.
     */
    @Autowired
    public SettlementHousePropertiesController(IOperator operator, IStateLoader stateLoader) {
        super(operator);
        this.stateLoader = stateLoader;
    }


    @ApiOperation("new settlement-house-property.")
    @ApiResponses({@ApiResponse(code = 200, message = "OK", response = CudResponse.class),
            @ApiResponse(code = 400, message = "Ошибка валидации", response = BasicTordenorResponse.class)
    })
    @RequestMapping(method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody CudResponse add(@ApiParam(value = "Параметры команды в JSON формате.", required = true)
                                         @RequestBody SettlementHousePropertiesNewAction settlementHousePropertiesNewAction) throws ExecutionException, InterruptedException {
        // The string names the command for processRequest, and each handler pairs its own name
        // with its own action type. The handler returns whatever CudResponse processRequest
        // produces, and an ExecutionException or InterruptedException from it propagates out to
        // Spring.
        return processRequest("settlement-house-properties-new", settlementHousePropertiesNewAction);
    }


    @ApiOperation("update settlement-house-property.")
    @ApiResponses({@ApiResponse(code = 200, message = "OK", response = CudResponse.class),
            @ApiResponse(code = 400, message = "Ошибка валидации", response = BasicTordenorResponse.class)
    })
    @RequestMapping(value = "/{id}", method = RequestMethod.PUT, consumes = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody CudResponse update(@ApiParam(value = "Идентификатор изменяемого объекта.", required = true, example = "1234")
                                            @PathVariable("id") Long id,
                                            @ApiParam(value = "Новые значения полей объекта.", required = true)
                                            @RequestBody SettlementHousePropertiesUpdateAction settlementHousePropertyUpdateAction) throws ExecutionException, InterruptedException {
        // The id comes from the URL path and is written into the deserialized body action before
        // dispatch, so the action that is sent on carries the path id.
        settlementHousePropertyUpdateAction.setId(id);
        return processRequest("settlement-house-properties-update", settlementHousePropertyUpdateAction);
    }


    @ApiOperation("delete settlement-house-property.")
    @ApiResponses(@ApiResponse(code = 200, message = "OK", response = CudResponse.class))
    @RequestMapping(value = "/{id}", method = RequestMethod.DELETE)
    public @ResponseBody CudResponse delete(@ApiParam(value = "Идентификатор удаляемого объекта", required = true, example = "1234")
                                            @PathVariable("id") Long id) throws ExecutionException, InterruptedException {
        // Delete takes no body, so a generic CommonDeleteAction is built here holding only the
        // path id and sent under the delete command name.
        CommonDeleteAction deleteAction = new CommonDeleteAction();
        deleteAction.setId(id);
        return processRequest("settlement-house-properties-delete", deleteAction);
    }


    @ApiOperation("get all SettlementHouseProperties.")
    @ApiResponses(@ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class))
    @RequestMapping(method = RequestMethod.GET)
    public @ResponseBody
    CommonGetAllResponse getAll() {

        // Reads the Map_SettlementHouseProperties map with no predicate, so every entry is
        // returned, each as a map of field names to values built with the entity class. The
        // execution controllers narrow their reads by date; this one does not.
        Collection<Map<String, Object>> all = stateLoader.getAllMetaTransform("Map_SettlementHouseProperties", SettlementHouseProperties.class);

        // The collection is wrapped in the shared get-all response type, which Spring writes as
        // the response body because of @ResponseBody.
        CommonGetAllResponse response = new CommonGetAllResponse();
        response.fromEntity(all);
        return response;
    }
}
