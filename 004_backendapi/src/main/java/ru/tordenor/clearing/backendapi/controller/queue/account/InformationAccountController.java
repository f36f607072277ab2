/*
 * Lists information accounts at /accounting/information-accounts: GET reads the store named
 * Map_InformationAccount through the state loader, typed as InformationAccount, and wraps the
 * field maps in a CommonGetAllResponse. The class extends AbstractQueueController and passes an
 * operator to it, yet declares only this one read endpoint, so processRequest is not called from
 * here.
 */
package ru.tordenor.clearing.backendapi.controller.queue.account;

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

import ru.zennonia.classes.statics.data.account.InformationAccount;
import ru.tordenor.clearing.backendapi.controller.queue.AbstractQueueController;
import ru.tordenor.clearing.backendapi.controller.response.entity.CommonGetAllResponse;
import ru.tordenor.clearing.backendapi.service.IOperator;
import ru.tordenor.clearing.backendapi.service.IStateLoader;

@Controller
@RequestMapping("/accounting/information-accounts")
public class InformationAccountController extends AbstractQueueController {

    private final IStateLoader stateLoader;

    @Autowired
    public InformationAccountController(IOperator operator,
                                        IStateLoader stateLoader) {
        // The operator goes to the superclass constructor; nothing in this class uses it directly.
        super(operator);
        this.stateLoader = stateLoader;
    }

    @ApiOperation("get all information accounts.")
    @ApiResponses(
            @ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class)
    )
    @RequestMapping(method = RequestMethod.GET)
    @ResponseBody
    public CommonGetAllResponse getAll(){
        // Fetches all information accounts already as field maps, handed to fromEntity unchanged.
        Collection<Map<String, Object>> all = this.stateLoader.getAllMetaTransform("Map_InformationAccount", InformationAccount.class);
        CommonGetAllResponse response = new CommonGetAllResponse();
        response.fromEntity(all);
        return response;
    }
}
