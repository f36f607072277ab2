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

import ru.zennonia.classes.statics.data.company.CompanyRoleSet;
import ru.tordenor.clearing.backendapi.controller.queue.AbstractQueueController;
import ru.tordenor.clearing.backendapi.controller.request.cud.common.CommonDeleteAction;
import ru.tordenor.clearing.backendapi.controller.request.cud.company.CompanyRoleSetNewAction;
import ru.tordenor.clearing.backendapi.controller.request.cud.company.CompanyRoleSetUpdateAction;
import ru.tordenor.clearing.backendapi.controller.response.BasicTordenorResponse;
import ru.tordenor.clearing.backendapi.controller.response.cud.CudResponse;
import ru.tordenor.clearing.backendapi.controller.response.entity.CommonGetAllResponse;
import ru.tordenor.clearing.backendapi.service.IOperator;
import ru.tordenor.clearing.backendapi.service.IStateLoader;

@Controller
@RequestMapping("/company-role-sets")
public class CompanyRoleSetController extends AbstractQueueController {

    /**
     * Used only on the read path, by getAll. The writes go through the operator handed to the base
     * class constructor.
     */
    private final IStateLoader stateLoader;


    @Autowired
    public CompanyRoleSetController(IOperator operator, IStateLoader stateLoader) {
        super(operator);

        this.stateLoader = stateLoader;
    }


    @ApiOperation(value = "new company-role-set.")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = CudResponse.class),
            @ApiResponse(code = 400, message = "Ошибка валидации", response = BasicTordenorResponse.class)
    })
    @RequestMapping(method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public CudResponse add(@ApiParam(value = "Параметры команды в JSON формате.", required = true) @RequestBody CompanyRoleSetNewAction companyRoleSetNewAction) throws ExecutionException, InterruptedException {

        // The JSON body is forwarded as-is under "company-role-sets-new", and no id is assigned.
        // ExecutionException and InterruptedException from processRequest reach the caller
        // unchanged.
        return processRequest("company-role-sets-new", companyRoleSetNewAction);
    }

    @ApiOperation(value = "update company-role-set.")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = CudResponse.class),
            @ApiResponse(code = 400, message = "Ошибка валидации", response = BasicTordenorResponse.class)
    })
    @RequestMapping(value = "/{id}", method = RequestMethod.PUT, consumes = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public CudResponse update(@ApiParam(value = "Идентификатор изменяемого объекта.", required = true, example = "1234") @PathVariable("id") Long id,
                              @ApiParam(value = "Новые значения полей объекта.", required = true) @RequestBody CompanyRoleSetUpdateAction companyRoleSetUpdateAction) throws ExecutionException, InterruptedException {

        // The path id overrides any id in the body. For example, PUT /company-role-sets/1234 sends
        // an update action with id 1234.
        companyRoleSetUpdateAction.setId(id);

        return processRequest("company-role-sets-update", companyRoleSetUpdateAction);
    }

    @ApiOperation(value = "delete company-role-set.")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = CudResponse.class)
    })
    @RequestMapping(value = "/{id}", method = RequestMethod.DELETE)
    @ResponseBody
    public CudResponse delete(@ApiParam(value = "Идентификатор удаляемого объекта", required = true, example = "1234") @PathVariable("id") Long id) throws ExecutionException, InterruptedException {
        // DELETE has no body, so a generic CommonDeleteAction carries only the path id. The
        // command name "company-role-sets-delete" is what distinguishes it from the other delete
        // commands.
        CommonDeleteAction deleteAction = new CommonDeleteAction();
        deleteAction.setId(id);

        return processRequest("company-role-sets-delete", deleteAction);
    }

    @ApiOperation(value = "get all company-role-sets.")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class),
    })
    @RequestMapping(method = RequestMethod.GET)
    @ResponseBody
    public CommonGetAllResponse getAll() {

        // The loader is given the map name and the CompanyRoleSet class. It returns one field map
        // per stored role set, and the response is built from those maps.
        Collection<Map<String, Object>> all = stateLoader.getAllMetaTransform("Map_CompanyRoleSet", CompanyRoleSet.class);
        CommonGetAllResponse response = new CommonGetAllResponse();
        response.fromEntity(all);
        return response;
    }
}
