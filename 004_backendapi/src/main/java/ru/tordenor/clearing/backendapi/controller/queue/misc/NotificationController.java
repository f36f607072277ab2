/*
 * Serves /notifications with one read path and one write path. GET reads all Notification records
 * from IStateLoader under "Map_Notification" and returns them as maps inside a
 * CommonGetAllResponse. PUT on the same collection path takes a JSON NotificationUpdateAction and
 * forwards it to the inherited processRequest under "notification-update", returning a
 * CudResponse. Reads go through the loader, while the write goes through the operator held by the
 * base class.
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
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

import ru.zennonia.classes.statics.data.misc.Notification;
import ru.tordenor.clearing.backendapi.controller.queue.AbstractQueueController;
import ru.tordenor.clearing.backendapi.controller.request.cud.registry.NotificationUpdateAction;
import ru.tordenor.clearing.backendapi.controller.response.BasicTordenorResponse;
import ru.tordenor.clearing.backendapi.controller.response.cud.CudResponse;
import ru.tordenor.clearing.backendapi.controller.response.entity.CommonGetAllResponse;
import ru.tordenor.clearing.backendapi.service.IOperator;
import ru.tordenor.clearing.backendapi.service.IStateLoader;

@Controller
@RequestMapping(value = "/notifications")
public class NotificationController extends AbstractQueueController {

    /**
     * Used only by the GET handler; the PUT handler goes through processRequest instead.
     */
    private final IStateLoader stateLoader;

    @Autowired
    public NotificationController(
            IOperator operator,
            IStateLoader stateLoader
    ) {
        // The operator handed to the base class is the one processRequest relies on for the update
        // command.
        super(operator);
        this.stateLoader = stateLoader;
    }

    @ApiOperation(
            value = "get all notifications."
    )
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class)
    })
    @RequestMapping(
            method = RequestMethod.GET
    )
    @ResponseBody
    public CommonGetAllResponse getAll() {
        // The key and the Notification class are passed as a pair, and the entries come back as
        // untyped maps.
        Collection<Map<String, Object>> entity = stateLoader.getAllMetaTransform("Map_Notification", Notification.class);
        CommonGetAllResponse response = new CommonGetAllResponse();
        // The collection reaches the response unchanged by this method.
        response.fromEntity(entity);
        return response;
    }

    /**
     * The PUT mapping has no path variable, so the controller sets nothing on the action; it is
     * bound from JSON only, and a JSON response is produced.
     */
    @ApiOperation(
            value = "create Notification."
    )
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = CudResponse.class),
            @ApiResponse(code = 400, message = "Ошибка валидации", response = BasicTordenorResponse.class),
    })
    @RequestMapping(
            method = RequestMethod.PUT,
            consumes = MediaType.APPLICATION_JSON_VALUE,
            produces = MediaType.APPLICATION_JSON_VALUE
    )
    @ResponseBody
    public CudResponse update(
            @ApiParam(
                    value = "Параметры команды в JSON формате."
                    , required = true
            )
            @RequestBody
                    NotificationUpdateAction notificationUpdateAction
    ) throws ExecutionException, InterruptedException {
        // The body is forwarded exactly as Spring deserialized it, and any checked exception from
        // the call propagates out of the handler.
        return processRequest("notification-update", notificationUpdateAction);
    }

}
