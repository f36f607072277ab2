/*
 * Serves GET /out-document-journals, a read-only listing of every OutDocumentJournal record in the
 * loaded state. The handler calls IStateLoader with the "Map_OutDocumentJournal" key and the
 * OutDocumentJournal class, receives the entries as a collection of string-keyed maps, and wraps
 * them in a CommonGetAllResponse. With @ResponseBody, that wrapper is serialized as the HTTP
 * response instead of being treated as a view name.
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

import ru.zennonia.classes.statics.data.journal.OutDocumentJournal;
import ru.tordenor.clearing.backendapi.controller.queue.AbstractQueueController;
import ru.tordenor.clearing.backendapi.controller.response.entity.CommonGetAllResponse;
import ru.tordenor.clearing.backendapi.service.IOperator;
import ru.tordenor.clearing.backendapi.service.IStateLoader;

@Controller
@RequestMapping(value = "/out-document-journals")
public class OutDocumentJournalController extends AbstractQueueController {

    /**
     * The loader that supplies journal entries; the inherited operator is not used for reads.
     */
    private final IStateLoader stateLoader;

    @Autowired
    public OutDocumentJournalController(
            IOperator operator,
            IStateLoader stateLoader
    ) {
        // Only the operator is forwarded to the base class; the loader stays local.
        super(operator);
        this.stateLoader = stateLoader;
    }

    @ApiOperation(
            value = "get all OutDocumentJournals."
    )
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class)
    })
    @RequestMapping(
            method = RequestMethod.GET
    )
    @ResponseBody
    public CommonGetAllResponse getAll() {
        // The string key selects the stored map, and the class names its entry type; the return
        // value is untyped maps.
        Collection<Map<String, Object>> entity = stateLoader.getAllMetaTransform("Map_OutDocumentJournal", OutDocumentJournal.class);
        CommonGetAllResponse response = new CommonGetAllResponse();
        // Whatever the loader returned, including an empty collection, is placed in the response
        // without checks here.
        response.fromEntity(entity);
        return response;
    }

}
