/*
 * Serves GET /in-document-journals, returning every InDocumentJournal record held by the state
 * loader; nothing here writes. The handler asks IStateLoader for the entries stored under the
 * "Map_InDocumentJournal" key, typed by the InDocumentJournal class, and wraps the resulting
 * collection of string-keyed maps in a CommonGetAllResponse. Because of @ResponseBody, Spring
 * writes the returned object as the response body rather than resolving a view.
 */
package ru.tordenor.clearing.backendapi.controller.queue.journal;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.Collection;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

import ru.zennonia.classes.statics.data.journal.InDocumentJournal;
import ru.tordenor.clearing.backendapi.controller.queue.AbstractQueueController;
import ru.tordenor.clearing.backendapi.controller.response.entity.CommonGetAllResponse;
import ru.tordenor.clearing.backendapi.service.IOperator;
import ru.tordenor.clearing.backendapi.service.IStateLoader;

@Controller
@RequestMapping(value = "/in-document-journals")
public class InDocumentJournalController extends AbstractQueueController {

    /**
     * Read-side dependency kept in this subclass, since only the operator is handed to the base
     * class.
     */
    private final IStateLoader stateLoader;

    @Autowired
    public InDocumentJournalController(
            IOperator operator,
            IStateLoader stateLoader
    ) {
        // The operator goes to AbstractQueueController; this class's own handler never touches it.
        super(operator);
        this.stateLoader = stateLoader;
    }

    @ApiOperation(
            value = "get all InDocumentJournals."
    )
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class)
    })
    @RequestMapping(
            method = RequestMethod.GET
    )
    @ResponseBody
    public CommonGetAllResponse getAll() {
        // The map key and the entity class are passed as a pair, and the result comes back as
        // generic maps rather than typed objects.
        Collection<Map<String, Object>> entity = stateLoader.getAllMetaTransform("Map_InDocumentJournal", InDocumentJournal.class);
        CommonGetAllResponse response = new CommonGetAllResponse();
        // The wrapper receives the collection as loaded, with no filtering or paging done here.
        response.fromEntity(entity);
        return response;
    }

}
