package ru.tordenor.clearing.backendapi.controller.queue.company;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.ArrayList;
import java.util.Collection;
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
import ru.tordenor.clearing.backendapi.controller.request.cud.company.CompanyInfoUpdateAction;
import ru.tordenor.clearing.backendapi.controller.response.BasicTordenorResponse;
import ru.tordenor.clearing.backendapi.controller.response.cud.CudResponse;
import ru.tordenor.clearing.backendapi.controller.response.entity.company.CompanyInfoBackendGetAll;
import ru.tordenor.clearing.backendapi.meta.GetResponseFactory;
import ru.tordenor.clearing.backendapi.service.IOperator;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;

@Controller
@RequestMapping("/company-infos")
public class CompanyInfoController extends AbstractQueueController {


    /**
     * Obtained once in the constructor from ImdgProvider for "Map_Company" with type Company, then
     * reused by every getAll call. The provider is therefore consulted only when the controller is
     * constructed.
     */
    private final Imdg<Company> companyImdg;
    private final GetResponseFactory responseFactory;


    @Autowired
    public CompanyInfoController(IOperator operator, ImdgProvider imdgProvider, GetResponseFactory responseFactory) {
        super(operator);

        companyImdg = imdgProvider.getImdg("Map_Company", Company.class);
        this.responseFactory = responseFactory;
    }


    @ApiOperation(value = "update company info.")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = CudResponse.class),
            @ApiResponse(code = 400, message = "Ошибка валидации", response = BasicTordenorResponse.class)
    })
    @RequestMapping(value = "/{id}", method = RequestMethod.PUT, consumes = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public CudResponse update(@ApiParam(value = "Идентификатор изменяемого объекта.", required = true, example = "1234") @PathVariable("id") Long id,
                              @ApiParam(value = "Новые значения полей объекта.", required = true) @RequestBody CompanyInfoUpdateAction companyInfoUpdateAction) throws ExecutionException, InterruptedException {

        // The id from the URL replaces the one in the body. For example, PUT /company-infos/1234
        // sends an update carrying id 1234.
        companyInfoUpdateAction.setId(id);

        return processRequest("company-info-update", companyInfoUpdateAction);
    }


    @ApiOperation(value = "get all CompanyInfo's.")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = CompanyInfoBackendGetAll.class),
    })
    @RequestMapping(method = RequestMethod.GET)
    @ResponseBody
    public CompanyInfoBackendGetAll getAll() {

        new ArrayList<>();

        // getAllValues yields Company objects, which fromEntity converts into the response shape.
        // If the map is empty, the response is filled from an empty collection.
        Collection<Company> companies = companyImdg.getAllValues();
        CompanyInfoBackendGetAll backendGetAll = new CompanyInfoBackendGetAll();
        backendGetAll.fromEntity(companies);

        return backendGetAll;
    }
}
