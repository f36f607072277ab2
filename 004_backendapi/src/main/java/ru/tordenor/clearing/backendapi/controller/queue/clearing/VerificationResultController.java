/*
 * Serves a read-only listing of verification results at /verification-results. A GET asks the
 * injected state loader for every entry of "Map_VerificationResult", typed by VerificationResult,
 * and wraps the returned string-keyed maps in a CommonGetAllResponse that Spring writes as the
 * body. The operator is only passed to the AbstractQueueController constructor, and no endpoint
 * here calls processRequest.
 */
package ru.tordenor.clearing.backendapi.controller.queue.clearing;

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

import ru.zennonia.classes.statics.data.clearing.VerificationResult;
import ru.tordenor.clearing.backendapi.controller.queue.AbstractQueueController;
import ru.tordenor.clearing.backendapi.controller.response.entity.CommonGetAllResponse;
import ru.tordenor.clearing.backendapi.service.IOperator;
import ru.tordenor.clearing.backendapi.service.IStateLoader;

@Controller
@RequestMapping("/verification-results")
public class VerificationResultController extends AbstractQueueController {


    /**
     * Set once in the constructor and read only by getAll.
     */
    private final IStateLoader stateLoader;


    @Autowired
    public VerificationResultController(IOperator operator, IStateLoader stateLoader) {
        super(operator);
        this.stateLoader = stateLoader;
    }


    @ApiOperation(value = "get all VerificationResult's.")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class),
    })
    @RequestMapping(method = RequestMethod.GET)
    @ResponseBody
    public CommonGetAllResponse getAll() {

        // Each entry comes back as a Map<String, Object> rather than a VerificationResult, so the
        // response is filled from generic field maps; the map name and class are passed as a pair.
        Collection<Map<String, Object>> all = stateLoader.getAllMetaTransform("Map_VerificationResult", VerificationResult.class);
        CommonGetAllResponse response = new CommonGetAllResponse();
        response.fromEntity(all);
        return response;
    }
}
