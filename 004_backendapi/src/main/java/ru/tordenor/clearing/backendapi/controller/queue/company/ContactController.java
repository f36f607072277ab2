/*
 * Handles contacts under /contacts. Writes are packaged as action objects and submitted through
 * the inherited processRequest, each under its own command name, while reads come straight from
 * the IStateLoader. Update and delete take the target id from the URL path and set it on the
 * action before submission. The create path sends its body unchanged. getAll turns stored Contact
 * entries into a collection of maps and wraps it in a CommonGetAllResponse. The operator given to
 * super and the loader kept here are the only collaborators, and neither is mutated by this class.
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

import ru.zennonia.classes.statics.data.profile.Contact;
import ru.tordenor.clearing.backendapi.controller.queue.AbstractQueueController;
import ru.tordenor.clearing.backendapi.controller.request.cud.common.CommonDeleteAction;
import ru.tordenor.clearing.backendapi.controller.request.cud.company.ContactNewAction;
import ru.tordenor.clearing.backendapi.controller.request.cud.company.ContactUpdateAction;
import ru.tordenor.clearing.backendapi.controller.response.BasicTordenorResponse;
import ru.tordenor.clearing.backendapi.controller.response.cud.CudResponse;
import ru.tordenor.clearing.backendapi.controller.response.entity.CommonGetAllResponse;
import ru.tordenor.clearing.backendapi.service.IOperator;
import ru.tordenor.clearing.backendapi.service.IStateLoader;

@Controller
@RequestMapping(value = "/contacts")
public class ContactController extends AbstractQueueController {

    /**
     * This loader serves only the read endpoint. Writes go through the operator held by the base
     * class.
     */
    private final IStateLoader stateLoader;

    /**
     * Both services are supplied by Spring. Passing the operator to super is what lets the
     * inherited processRequest submit commands.
     */
    @Autowired
    public ContactController(IOperator operator, IStateLoader stateLoader) {
        super(operator);
        this.stateLoader = stateLoader;
    }

    @ApiOperation(
            value = "update company contact."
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
            @ApiParam(value = "Новые значения полей объекта.", required = true) ContactUpdateAction contactUpdateAction
    )
            throws ExecutionException, InterruptedException {
        // The URL id overrides whatever id the body held, so a client cannot point the update at a
        // different record through the JSON. For example, PUT /contacts/5 always submits id 5.
        contactUpdateAction.setId(id);
        return processRequest("contact-update", contactUpdateAction);
    }

    @ApiOperation(
            value = "create company contact."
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
            @ApiParam(value = "Значения полей нового объекта.", required = true) ContactNewAction contactNewAction
    )
            throws ExecutionException, InterruptedException {
        // The new-contact body is forwarded untouched under the command name contact-new.
        // ExecutionException and InterruptedException from processRequest reach Spring uncaught.
        return processRequest("contact-new", contactNewAction);
    }

    @ApiOperation(
            value = "delete contact."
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

        // A fresh delete action carries nothing but the id. The command name contact-delete is
        // what separates this request from deletes sent by the other controllers that build the
        // same action type.
        CommonDeleteAction deleteAction = new CommonDeleteAction();
        deleteAction.setId(id);

        return processRequest("contact-delete", deleteAction);
    }

    @ApiOperation(
            value = "get all Contacts."
    )
    @ApiResponses(
            value = {
                    @ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class)
            }
    )
    @RequestMapping(method = RequestMethod.GET)
    public @ResponseBody CommonGetAllResponse getAll() {

        // Reads the entries stored as Map_Contact and turns them into maps using the Contact
        // class. The name and the class are passed together, and nothing here checks whether they
        // agree.
        Collection<Map<String, Object>> all = stateLoader.getAllMetaTransform("Map_Contact", Contact.class);
        CommonGetAllResponse response = new CommonGetAllResponse();
        // The response is filled from the collection as returned; an empty collection passes
        // through the same way.
        response.fromEntity(all);
        return response;
    }
}
