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

import ru.zennonia.classes.statics.data.company.ClearingMemberCategory;
import ru.tordenor.clearing.backendapi.controller.queue.AbstractQueueController;
import ru.tordenor.clearing.backendapi.controller.request.cud.common.CommonDeleteAction;
import ru.tordenor.clearing.backendapi.controller.request.cud.company.ClearingMemberCategoryNewAction;
import ru.tordenor.clearing.backendapi.controller.request.cud.company.ClearingMemberCategoryUpdateAction;
import ru.tordenor.clearing.backendapi.controller.response.BasicTordenorResponse;
import ru.tordenor.clearing.backendapi.controller.response.cud.CudResponse;
import ru.tordenor.clearing.backendapi.controller.response.entity.CommonGetAllResponse;
import ru.tordenor.clearing.backendapi.service.IOperator;
import ru.tordenor.clearing.backendapi.service.IStateLoader;

@Controller
@RequestMapping("/clearing-member-categories")
public class ClearingMemberCategoryController extends AbstractQueueController {


    /**
     * Used only by getAll; the write endpoints rely on the operator given to the base class
     * constructor instead.
     */
    private final IStateLoader stateLoader;

    @Autowired
    public ClearingMemberCategoryController(IOperator operator, IStateLoader stateLoader) {
        super(operator);

        this.stateLoader = stateLoader;
    }


    @ApiOperation(value = "new clearing category.")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = CudResponse.class),
            @ApiResponse(code = 400, message = "Ошибка валидации", response = BasicTordenorResponse.class)
    })
    @RequestMapping(method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public CudResponse add(@ApiParam(value = "Параметры команды в JSON формате.", required = true) @RequestBody ClearingMemberCategoryNewAction clearingMemberCategoryNewAction) throws ExecutionException, InterruptedException {

        // The JSON body is forwarded unchanged under "clearing-member-category-new"; unlike update
        // and delete, no id is set. The checked ExecutionException and InterruptedException from
        // processRequest propagate out of the handler.
        return processRequest("clearing-member-category-new", clearingMemberCategoryNewAction);
    }

    @ApiOperation(value = "update clearing member category.")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = CudResponse.class),
            @ApiResponse(code = 400, message = "Ошибка валидации", response = BasicTordenorResponse.class)
    })
    @RequestMapping(value = "/{id}", method = RequestMethod.PUT, consumes = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public CudResponse update(@ApiParam(value = "Идентификатор изменяемого объекта.", required = true, example = "1234") @PathVariable("id") Long id,
                              @ApiParam(value = "Новые значения полей объекта.", required = true) @RequestBody ClearingMemberCategoryUpdateAction clearingMemberCategoryUpdateAction) throws ExecutionException, InterruptedException {

        // The path id is written into the action before it is sent. For example, PUT
        // /clearing-member-categories/1234 sends an action carrying id 1234, whatever id the JSON
        // body held.
        clearingMemberCategoryUpdateAction.setId(id);

        return processRequest("clearing-member-category-update", clearingMemberCategoryUpdateAction);
    }

    @ApiOperation(value = "delete clearing member category.")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = CudResponse.class)
    })
    @RequestMapping(value = "/{id}", method = RequestMethod.DELETE)
    @ResponseBody
    public CudResponse delete(@ApiParam(value = "Идентификатор удаляемого объекта", required = true, example = "1234") @PathVariable("id") Long id) throws ExecutionException, InterruptedException {
        // DELETE takes no body, so the action is built here with only the path id. The same
        // CommonDeleteAction type is used by the other delete endpoints in this package; only the
        // command name "clearing-member-category-delete" tells them apart.
        CommonDeleteAction deleteAction = new CommonDeleteAction();
        deleteAction.setId(id);

        return processRequest("clearing-member-category-delete", deleteAction);
    }

    @ApiOperation(value = "get all ClearingMemberCategories.")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class),
    })
    @RequestMapping(method = RequestMethod.GET)
    @ResponseBody
    public CommonGetAllResponse getAll() {

        // Read path: the loader returns one field map per stored category under
        // "Map_ClearingMemberCategory", and those maps go into the response.
        Collection<Map<String, Object>> all = stateLoader.getAllMetaTransform("Map_ClearingMemberCategory", ClearingMemberCategory.class);
        CommonGetAllResponse response = new CommonGetAllResponse();
        response.fromEntity(all);
        return response;
    }
}
