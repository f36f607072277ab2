/*
 * Exposes company symbols over HTTP under /company-symbols, with writes and reads going through
 * different services. Create, update and delete each wrap the request in an action object and pass
 * it, with a fixed command name, to processRequest. That method is inherited from
 * AbstractQueueController, which is built with the IOperator given to super. Reads skip that path
 * and ask the IStateLoader directly for stored CompanySymbols as maps. The class holds no state of
 * its own beyond the two services, and an update or delete must have its id placed on the action
 * before the action is submitted.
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

import ru.zennonia.classes.statics.data.company.CompanySymbols;
import ru.tordenor.clearing.backendapi.controller.queue.AbstractQueueController;
import ru.tordenor.clearing.backendapi.controller.request.cud.common.CommonDeleteAction;
import ru.tordenor.clearing.backendapi.controller.request.cud.company.CompanySymbolNewAction;
import ru.tordenor.clearing.backendapi.controller.request.cud.company.CompanySymbolUpdateAction;
import ru.tordenor.clearing.backendapi.controller.response.BasicTordenorResponse;
import ru.tordenor.clearing.backendapi.controller.response.cud.CudResponse;
import ru.tordenor.clearing.backendapi.controller.response.entity.CommonGetAllResponse;
import ru.tordenor.clearing.backendapi.service.IOperator;
import ru.tordenor.clearing.backendapi.service.IStateLoader;

@Controller
@RequestMapping("/company-symbols")
public class CompanySymbolController extends AbstractQueueController {

    /**
     * Only getAll uses this loader; the create, update and delete endpoints never touch it.
     */
    private final IStateLoader stateLoader;

    /**
     * Spring injects both services by type. The operator goes to the base class so that
     * processRequest can use it, and the loader is kept here for reads.
     */
    @Autowired
    public CompanySymbolController(IOperator operator, IStateLoader stateLoader) {
        super(operator);
        this.stateLoader = stateLoader;
    }

    @ApiOperation(
            value = "create company symbol."
    )
    @ApiResponses(
            value = {
                    @ApiResponse(code = 200, message = "OK", response = CudResponse.class),
                    @ApiResponse(code = 400, message = "Ошибка валидации", response = BasicTordenorResponse.class)
            }
    )
    @RequestMapping(method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody CudResponse create(
            @RequestBody
            @ApiParam(value = "Значения полей нового объекта.", required = true) CompanySymbolNewAction companySymbolNewAction
    )
            throws ExecutionException, InterruptedException {
        // Unlike update and delete, no id is set, because the object does not exist yet. The
        // checked exceptions from processRequest are not caught here and propagate to Spring.
        return processRequest("company-symbol-new", companySymbolNewAction);
    }

    @ApiOperation(
            value = "update company symbol."
    )
    @ApiResponses(
            value = {
                    @ApiResponse(code = 200, message = "OK", response = CudResponse.class),
                    @ApiResponse(code = 400, message = "Ошибка валидации", response = BasicTordenorResponse.class)
            }
    )
    @RequestMapping(value = "/{id}", method = RequestMethod.PUT, consumes = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody CudResponse update(
            @ApiParam(value = "Идентификатор изменяемого объекта.", required = true, example = "1234")
            @PathVariable("id")
            Long id,
            @RequestBody
            @ApiParam(value = "Новые значения полей объекта.", required = true) CompanySymbolUpdateAction companySymbolsUpdateAction
    )
            throws ExecutionException, InterruptedException {
        // The path id is written onto the action before it is submitted, so it replaces any id in
        // the JSON body. For example, PUT /company-symbols/1234 with a body id of 99 is submitted
        // with id 1234. A non-numeric path segment fails Spring's conversion to Long before this
        // method runs.
        companySymbolsUpdateAction.setId(id);
        return processRequest("company-symbol-update", companySymbolsUpdateAction);
    }

    @ApiOperation(
            value = "get all CompanySymbols"
    )
    @ApiResponses(
            value = {
                    @ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class)
            }
    )
    @RequestMapping(method = RequestMethod.GET)
    public @ResponseBody CommonGetAllResponse getAll() {
        // Looks up entries by the name Map_CompanySymbols together with the CompanySymbols class,
        // and gets each entry back as a field-name-to-value map. Neither the operator nor
        // processRequest is involved, so no checked exceptions are declared.
        Collection<Map<String, Object>> all = stateLoader.getAllMetaTransform("Map_CompanySymbols", CompanySymbols.class);
        CommonGetAllResponse response = new CommonGetAllResponse();
        // The collection goes to fromEntity as it is. This method has no special case for an empty
        // collection.
        response.fromEntity(all);
        return response;
    }

    @ApiOperation(
            value = "delete company symbol."
    )
    @ApiResponses(
            value = {
                    @ApiResponse(code = 200, message = "OK", response = CudResponse.class)
            }
    )
    @RequestMapping(value = "/{id}", method = RequestMethod.DELETE)
    public @ResponseBody CudResponse delete(
            @ApiParam(value = "Идентификатор удаляемого объекта", required = true, example = "1234")
            @PathVariable("id")
            Long id
    ) throws ExecutionException, InterruptedException {

        // Delete takes no body, so a generic action carrying only the path id is built. The same
        // CommonDeleteAction type also serves the other controllers, and only the command name
        // passed below tells them apart.
        CommonDeleteAction deleteAction = new CommonDeleteAction();
        deleteAction.setId(id);

        return processRequest("company-symbol-delete", deleteAction);
    }
}
