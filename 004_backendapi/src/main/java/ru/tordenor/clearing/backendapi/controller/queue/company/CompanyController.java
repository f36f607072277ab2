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

import ru.zennonia.classes.statics.data.company.Company;
import ru.tordenor.clearing.backendapi.controller.queue.AbstractQueueController;
import ru.tordenor.clearing.backendapi.controller.request.cud.common.CommonDeleteAction;
import ru.tordenor.clearing.backendapi.controller.request.cud.company.CompanyNewAction;
import ru.tordenor.clearing.backendapi.controller.response.BasicTordenorResponse;
import ru.tordenor.clearing.backendapi.controller.response.cud.CudResponse;
import ru.tordenor.clearing.backendapi.controller.response.entity.CommonGetAllResponse;
import ru.tordenor.clearing.backendapi.service.IOperator;
import ru.tordenor.clearing.backendapi.service.IStateLoader;

@Controller
@RequestMapping("/companies")
public class CompanyController extends AbstractQueueController {

    /**
     * Read-side dependency only; neither delete nor add uses it.
     */
    private final IStateLoader stateLoader;


    @Autowired
    public CompanyController(IOperator operator, IStateLoader stateLoader) {
        super(operator);
        this.stateLoader = stateLoader;
    }


    @ApiOperation(value = "delete company.")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = CudResponse.class)
    })
    @RequestMapping(value = "/{id}", method = RequestMethod.DELETE)
    @ResponseBody
    public CudResponse delete(@ApiParam(value = "Идентификатор удаляемого объекта", required = true, example = "1234") @PathVariable("id") Long id) throws ExecutionException, InterruptedException {
        // The delete command is built from the path id alone. For example, DELETE /companies/1234
        // sends a CommonDeleteAction with id 1234 under "company-delete".
        CommonDeleteAction deleteAction = new CommonDeleteAction();
        deleteAction.setId(id);

        return processRequest("company-delete", deleteAction);
    }

    @ApiOperation(value = "get all Company's.")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class),
    })
    @RequestMapping(method = RequestMethod.GET)
    @ResponseBody
    public CommonGetAllResponse getAll() {

        // CompanyInfoController reads the same map name through ImdgProvider. There, the entries
        // come back as Company objects in a CompanyInfoBackendGetAll, rather than as field maps.
        Collection<Map<String, Object>> all = stateLoader.getAllMetaTransform("Map_Company", Company.class);
        CommonGetAllResponse response = new CommonGetAllResponse();
        response.fromEntity(all);
        return response;
    }

    @ApiOperation(value = "new company.")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = CudResponse.class),
            @ApiResponse(code = 400, message = "Ошибка валидации", response = BasicTordenorResponse.class)
    })
    @RequestMapping(method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public CudResponse add(@ApiParam(value = "Параметры команды в JSON формате.", required = true) @RequestBody CompanyNewAction companyNewAction) throws ExecutionException, InterruptedException {

        // The request body is passed on unchanged. Any id it carries is kept as sent, unlike the
        // update endpoints, which set the id from the path.
        return processRequest("company-new", companyNewAction);
    }
}
