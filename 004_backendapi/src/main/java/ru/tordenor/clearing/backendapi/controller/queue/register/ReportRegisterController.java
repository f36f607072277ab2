/*
 * Serves one GET endpoint under /report-registers that returns the contents of the
 * Map_ReportRegister store. Spring routes the request to getAll. getAll asks the state loader for
 * the entries typed as ReportRegister, receives each as a map of field names to values, and wraps
 * the collection in a CommonGetAllResponse, which Spring serialises as the body.
 */
package ru.tordenor.clearing.backendapi.controller.queue.register;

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

import ru.zennonia.classes.statics.data.register.ReportRegister;
import ru.tordenor.clearing.backendapi.controller.queue.AbstractQueueController;
import ru.tordenor.clearing.backendapi.controller.response.entity.CommonGetAllResponse;
import ru.tordenor.clearing.backendapi.service.IOperator;
import ru.tordenor.clearing.backendapi.service.IStateLoader;

@Controller
@RequestMapping(value = "/report-registers")
public class ReportRegisterController extends AbstractQueueController {

    /**
     * Set once through constructor injection and read only by getAll.
     */
    private final IStateLoader stateLoader;

    @Autowired
    public ReportRegisterController(IOperator operator, IStateLoader stateLoader) {
        super(operator);
        this.stateLoader = stateLoader;
    }

    @ApiOperation(value = "get all report registers.")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class)})
    @RequestMapping(method = RequestMethod.GET)
    @ResponseBody
    public CommonGetAllResponse getAll() {
        // No predicate is given, so unlike the registry listing no date or designation filter
        // applies, and every call reads the store unfiltered.
        Collection<Map<String, Object>> all = stateLoader.getAllMetaTransform("Map_ReportRegister", ReportRegister.class);
        CommonGetAllResponse response = new CommonGetAllResponse();
        response.fromEntity(all);
        return response;
    }
}
