/*
 * Serves profile documents under /profile-documents. getAll reads stored ProfileDocument entries
 * through the IStateLoader, converts them to maps and wraps them in a CommonGetAllResponse. Add,
 * update and delete build action objects and hand them to the inherited processRequest, each with
 * a command name beginning profile-document. Update and delete take the id from the path and set
 * it on the action first. Add and update also declare that they produce JSON, so a client must
 * accept that media type for Spring to match them.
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

import ru.zennonia.classes.statics.data.profile.ProfileDocument;
import ru.tordenor.clearing.backendapi.controller.queue.AbstractQueueController;
import ru.tordenor.clearing.backendapi.controller.request.cud.common.CommonDeleteAction;
import ru.tordenor.clearing.backendapi.controller.request.cud.company.ProfileDocumentNewAction;
import ru.tordenor.clearing.backendapi.controller.request.cud.company.ProfileDocumentUpdateAction;
import ru.tordenor.clearing.backendapi.controller.response.BasicTordenorResponse;
import ru.tordenor.clearing.backendapi.controller.response.cud.CudResponse;
import ru.tordenor.clearing.backendapi.controller.response.entity.CommonGetAllResponse;
import ru.tordenor.clearing.backendapi.service.IOperator;
import ru.tordenor.clearing.backendapi.service.IStateLoader;

@Controller
@RequestMapping(value = "/profile-documents")
public class ProfileDocumentController extends AbstractQueueController {

    /**
     * Used only when listing documents. The write endpoints rely on the operator kept by the base
     * class.
     */
    private final IStateLoader stateLoader;

    /**
     * The parameters are in the reverse order to the sibling controllers. Spring resolves them by
     * type, so the order does not affect wiring.
     */
    @Autowired
    public ProfileDocumentController(IStateLoader stateLoader, IOperator operator) {
        super(operator);
        this.stateLoader = stateLoader;
    }

    @ApiOperation(
            value = "get all ProfileDocuments."
    )
    @ApiResponses(
            value = {
                    @ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class)
            }
    )
    @RequestMapping(method = RequestMethod.GET)
    public @ResponseBody
    CommonGetAllResponse getAll() {

        // Fetches everything stored as Map_ProfileDocument and reshapes each entry into a map
        // using ProfileDocument as the type. This read makes no call through processRequest and
        // declares no checked exceptions.
        Collection<Map<String, Object>> all = stateLoader.getAllMetaTransform("Map_ProfileDocument", ProfileDocument.class);
        CommonGetAllResponse response = new CommonGetAllResponse();
        // fromEntity copies in the result as is. An empty store produces a response built from an
        // empty collection, with no special handling here.
        response.fromEntity(all);
        return response;
    }

    @ApiOperation(
            value = "new profile document."
    )
    @ApiResponses(
            value = {
                    @ApiResponse(code = 200, message = "OK", response = CudResponse.class),
                    @ApiResponse(code = 400, message = "Ошибка валидации", response = BasicTordenorResponse.class)
            }
    )
    @RequestMapping(
            method = RequestMethod.POST,
            consumes = MediaType.APPLICATION_JSON_VALUE,
            produces = MediaType.APPLICATION_JSON_VALUE
    )
    public @ResponseBody CudResponse add(
            @RequestBody
            @ApiParam(value = "Параметры команды в JSON формате.", required = true) ProfileDocumentNewAction profileDocumentNewAction
    )
            throws ExecutionException, InterruptedException {
        // The body is sent as is, without an id, under profile-document-new. Because produces is
        // set, a request whose Accept header excludes JSON does not match this mapping.
        return processRequest("profile-document-new", profileDocumentNewAction);
    }

    @ApiOperation(
            value = "update profile document."
    )
    @ApiResponses(
            value = {
                    @ApiResponse(code = 200, message = "OK", response = CudResponse.class),
                    @ApiResponse(code = 400, message = "Ошибка валидации", response = BasicTordenorResponse.class)
            }
    )
    @RequestMapping(
            value = "/{id}",
            method = RequestMethod.PUT,
            consumes = MediaType.APPLICATION_JSON_VALUE,
            produces = MediaType.APPLICATION_JSON_VALUE
    )
    public @ResponseBody CudResponse update(
            @PathVariable("id")
            Long id,
            @RequestBody
            @ApiParam(value = "Параметры команды в JSON формате.", required = true) ProfileDocumentUpdateAction profileDocumentUpdateAction
    )
            throws ExecutionException, InterruptedException {
        // The id must be set before submission. The path value replaces any id in the body, so PUT
        // /profile-documents/7 submits id 7 whatever the JSON says.
        profileDocumentUpdateAction.setId(id);
        return processRequest("profile-document-update", profileDocumentUpdateAction);
    }

    @ApiOperation(
            value = "delete profile document."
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
            Long id) throws ExecutionException, InterruptedException {

        // Delete has no body, so an action holding only the path id is built and submitted under
        // profile-document-delete.
        CommonDeleteAction deleteAction = new CommonDeleteAction();
        deleteAction.setId(id);

        return processRequest("profile-document-delete", deleteAction);
    }
}
