/*
 * Answers GET /requests/{id} with the stored status and message of a request, read from the grid
 * map Map_RequestInfo. A found record yields a RequestInfoResponse whose payload carries the
 * status. A null id or unknown id yields the same response type with code -1, a text message and a
 * null payload. That response is returned normally, so the HTTP status stays 200 and callers must
 * check the code.
 */
package ru.tordenor.clearing.backendapi.controller.system;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

import ru.tordenor.clearing.backendapi.controller.response.BasicTordenorResponse;
import ru.tordenor.clearing.backendapi.controller.response.system.RequestInfoResponse;
import ru.tordenor.clearing.platform.messaging.service.RequestInfo;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;

@Controller
@RequestMapping(path = "/requests")
public class RequestStatusController {

    /**
     * Fetched once in the constructor and reused for every request.
     */
    private final Imdg<RequestInfo> imdg;

    @Autowired
    public RequestStatusController(ImdgProvider imdgProvider) {
        imdg = imdgProvider.getImdg("Map_RequestInfo", RequestInfo.class);
    }


    @ApiOperation(value = "get request status.")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = RequestInfoResponse.class),
            @ApiResponse(code = 400, message = "Ошибка валидации", response = BasicTordenorResponse.class)
    })
    @RequestMapping(method = RequestMethod.GET, value = "/{id}")
    @ResponseBody
    public RequestInfoResponse getById (
            @ApiParam(value = "Идентификатор объекта", required = true, example = "1234")
            @PathVariable(value = "id") Long id) {

        if (id != null) {

            RequestInfo singleObjectByID = imdg.getSingleObjectByID(id);
            if (singleObjectByID != null) {
                RequestInfoResponse response = new RequestInfoResponse();
                // setStatus creates the payload. The message goes into the base response's own
                // message field, not into the payload.
                response.setStatus(singleObjectByID.getStatus());
                response.setMessage(singleObjectByID.getMessage());
                return response;
            }
        }
        // Reached for a null id or for an id with no record. The payload is left null, and a null
        // id appears in the message as id='null'.
        RequestInfoResponse response = new RequestInfoResponse();
        response.setCode(-1L);
        response.setMessage("cannot find request with id='" + id + "'.");
        return response;
    }
}
