/*
 * Exposes /listings with a read path and three write paths. GET reads every Listing from
 * IStateLoader under "Map_Listing" and returns the maps wrapped in a CommonGetAllResponse. POST,
 * PUT /{id} and DELETE /{id} do not touch the loader: each builds or receives an action object and
 * hands it, together with a command name, to the inherited processRequest. The result comes back
 * as a CudResponse. Reads therefore go through the loader and writes through the operator supplied
 * to the base class.
 */
package ru.tordenor.clearing.backendapi.controller.queue.misc;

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

import ru.zennonia.classes.statics.data.misc.Listing;
import ru.tordenor.clearing.backendapi.controller.queue.AbstractQueueController;
import ru.tordenor.clearing.backendapi.controller.request.cud.common.CommonDeleteAction;
import ru.tordenor.clearing.backendapi.controller.request.cud.company.ListingNewAction;
import ru.tordenor.clearing.backendapi.controller.request.cud.company.ListingUpdateAction;
import ru.tordenor.clearing.backendapi.controller.response.BasicTordenorResponse;
import ru.tordenor.clearing.backendapi.controller.response.cud.CudResponse;
import ru.tordenor.clearing.backendapi.controller.response.entity.CommonGetAllResponse;
import ru.tordenor.clearing.backendapi.service.IOperator;
import ru.tordenor.clearing.backendapi.service.IStateLoader;

@Controller
@RequestMapping(value = "/listings")
public class ListingController extends AbstractQueueController {

    /**
     * Used only by the GET handler; the three write handlers reach the operator through
     * processRequest instead.
     */
    private final IStateLoader stateLoader;

    @Autowired
    public ListingController(
            IOperator operator,
            IStateLoader stateLoader
    ) {
        // The operator passed here is what processRequest in the base class works with for create,
        // update and delete.
        super(operator);
        this.stateLoader = stateLoader;
    }

    @ApiOperation(
            value = "get all listings."
    )
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class)
    })
    @RequestMapping(
            method = RequestMethod.GET
    )
    @ResponseBody
    public CommonGetAllResponse getAll() {
        // The map key and the Listing class are passed as a pair, and the entries come back as
        // string-keyed maps.
        Collection<Map<String, Object>> entity = stateLoader.getAllMetaTransform("Map_Listing", Listing.class);
        CommonGetAllResponse response = new CommonGetAllResponse();
        // The loaded collection is placed in the response as is.
        response.fromEntity(entity);
        return response;
    }

    /**
     * The POST handler only accepts a JSON body, because of consumes; any other content type is
     * refused by Spring before this method runs.
     */
    @ApiOperation(
            value = "create Listing."
    )
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = CudResponse.class),
            @ApiResponse(code = 400, message = "Ошибка валидации", response = BasicTordenorResponse.class),
    })
    @RequestMapping(
            method = RequestMethod.POST,
            consumes = MediaType.APPLICATION_JSON_VALUE
    )
    @ResponseBody
    public CudResponse create(
            @ApiParam(
                    value = "Значения полей нового объекта."
                    , required = true
            )
            @RequestBody
                    ListingNewAction listingNewAction
    ) throws ExecutionException, InterruptedException {
        // The command name "listing-new" chooses the operation; the deserialized body is forwarded
        // untouched and the checked exceptions propagate out of the handler.
        return processRequest("listing-new", listingNewAction);
    }

    /**
     * PUT /{id} takes the target id from the path and the new field values from the JSON body.
     */
    @ApiOperation(
            value = "update Listing."
    )
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = CudResponse.class),
            @ApiResponse(code = 400, message = "Ошибка валидации", response = BasicTordenorResponse.class),
    })
    @RequestMapping(
            value = "/{id}",
            method = RequestMethod.PUT,
            consumes = MediaType.APPLICATION_JSON_VALUE
    )
    @ResponseBody
    public CudResponse update(
            @ApiParam(
                    value = "Идентификатор изменяемого объекта."
                    , required = true
                    , example = "1234"
            )
            @PathVariable("id")
                    Long id
            , @ApiParam(
                    value = "Новые значения полей объекта."
                    , required = true
            )
            @RequestBody
                    ListingUpdateAction listingUpdateAction
    ) throws ExecutionException, InterruptedException {
        // The path id is written onto the action after Spring has bound the body, so the forwarded
        // action carries the path's id and does not rely on one in the body. A non-numeric segment
        // such as /listings/abc fails conversion to Long before this point.
        listingUpdateAction.setId(id);
        // The same action object, now carrying the id, is sent under the "listing-update" command.
        return processRequest("listing-update", listingUpdateAction);
    }

    /**
     * DELETE /{id} reads no body; the id from the path is the only input.
     */
    @ApiOperation(
            value = "delete Listing."
    )
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = CudResponse.class),
    })
    @RequestMapping(
            value = "/{id}",
            method = RequestMethod.DELETE
    )
    @ResponseBody
    public CudResponse delete(
            @ApiParam(
                    value = "Идентификатор удаляемого объекта"
                    , required = true
                    , example = "1234"
            ) @PathVariable("id") Long id
    ) throws ExecutionException, InterruptedException {
        // A bare CommonDeleteAction is built here because the request has no body to bind; only
        // its id is set.
        CommonDeleteAction deleteAction = new CommonDeleteAction();
        deleteAction.setId(id);
        // The command name "listing-delete" selects the removal, and its CudResponse is returned
        // directly.
        return processRequest("listing-delete", deleteAction);
    }
}
