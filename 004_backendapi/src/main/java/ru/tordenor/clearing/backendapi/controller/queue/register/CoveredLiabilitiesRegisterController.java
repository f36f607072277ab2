/*
 * Answers GET /covered-liabilities-registers with all covered liabilities register entries. They
 * are loaded through the injected state loader and returned as a CommonGetAllResponse body via
 * @ResponseBody. Only this read path exists; the operator reaches the class solely through the
 * parent constructor.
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

import ru.zennonia.classes.statics.data.register.CoveredLiabilitiesRegister;
import ru.tordenor.clearing.backendapi.controller.queue.AbstractQueueController;
import ru.tordenor.clearing.backendapi.controller.response.entity.CommonGetAllResponse;
import ru.tordenor.clearing.backendapi.service.IOperator;
import ru.tordenor.clearing.backendapi.service.IStateLoader;

@Controller
@RequestMapping("/covered-liabilities-registers")
public class CoveredLiabilitiesRegisterController extends AbstractQueueController {
    private final IStateLoader stateLoader;

    /**
     * Spring supplies both beans through this constructor; the operator goes to the parent first,
     * as Java requires, and then the loader is kept.
     */
    @Autowired
    public CoveredLiabilitiesRegisterController(
            IOperator operator
            , IStateLoader stateLoader) {
        super(operator);
        this.stateLoader = stateLoader;
    }

    @ApiOperation(value = "get all coveredLiabilitiesRegister's")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class)
    })
    @RequestMapping(method = RequestMethod.GET)
    @ResponseBody
    public CommonGetAllResponse getAll() {

        // Reads by the fixed name "Map_CoveredLiabilitiesRegister" paired with
        // CoveredLiabilitiesRegister.class; the URL path and this name are independent, so
        // renaming one leaves the other unchanged.
        Collection<Map<String, Object>> all = stateLoader.getAllMetaTransform("Map_CoveredLiabilitiesRegister"
                , CoveredLiabilitiesRegister.class);

        CommonGetAllResponse response = new CommonGetAllResponse();
        response.fromEntity(all);

        return response;
    }
}
