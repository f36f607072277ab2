/*
 * Serves GET /management-journals and returns all ManagementJournal records known to the state
 * loader, with no write endpoints. The single handler reads the "Map_ManagementJournal" entries
 * through IStateLoader, typed by ManagementJournal, and gets back a collection of string-keyed
 * maps. It places them in a CommonGetAllResponse that Spring serializes directly into the body
 * because of @ResponseBody.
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

import ru.zennonia.classes.statics.data.journal.ManagementJournal;
import ru.tordenor.clearing.backendapi.controller.queue.AbstractQueueController;
import ru.tordenor.clearing.backendapi.controller.response.entity.CommonGetAllResponse;
import ru.tordenor.clearing.backendapi.service.IOperator;
import ru.tordenor.clearing.backendapi.service.IStateLoader;

@Controller
@RequestMapping(value = "/management-journals")
public class ManagementJournalController extends AbstractQueueController {

    /**
     * Held only for the GET handler; the base class is given the operator alone.
     */
    private final IStateLoader stateLoader;

    @Autowired
    public ManagementJournalController(
            IOperator operator,
            IStateLoader stateLoader
    ) {
        // Passed up to AbstractQueueController; nothing in this controller calls it.
        super(operator);
        this.stateLoader = stateLoader;
    }

    @ApiOperation(
            value = "get all management journals."
    )
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class)
    })
    @RequestMapping(
            method = RequestMethod.GET
    )
    @ResponseBody
    public CommonGetAllResponse getAll() {
        // Key and class travel together into the loader; the collection holds maps, not
        // ManagementJournal instances.
        Collection<Map<String, Object>> entity = stateLoader.getAllMetaTransform("Map_ManagementJournal", ManagementJournal.class);
        CommonGetAllResponse response = new CommonGetAllResponse();
        // The loaded collection goes into the response unchanged by this method, so an empty store
        // yields an empty listing rather than an error here.
        response.fromEntity(entity);
        return response;
    }

}
