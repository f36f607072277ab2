/*
 * Read-only endpoint listing clearing accounts at /accounting/clearing-accounts: GET asks the
 * state loader for the store named Map_ClearingAccount and wraps the returned field maps in a
 * CommonGetAllResponse. It does not extend AbstractQueueController, so it takes no operator and
 * offers no create, update or delete.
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

import ru.zennonia.classes.statics.data.account.ClearingAccount;
import ru.tordenor.clearing.backendapi.controller.response.entity.CommonGetAllResponse;
import ru.tordenor.clearing.backendapi.service.IStateLoader;

@Controller
@RequestMapping("/accounting/clearing-accounts")
public class ClearingAccountController {

    private final IStateLoader stateLoader;

    @Autowired
    public ClearingAccountController(IStateLoader stateLoader) {
        this.stateLoader = stateLoader;
    }

    @ApiOperation("get all clearing account.")
    @ApiResponses(
            @ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class)
    )
    @RequestMapping(method = RequestMethod.GET)
    @ResponseBody
    public CommonGetAllResponse getAll(){
        // The string key selects the store and ClearingAccount.class is the type passed with it;
        // the maps are handed to the response unchanged.
        Collection<Map<String, Object>> all = this.stateLoader.getAllMetaTransform("Map_ClearingAccount", ClearingAccount.class);
        CommonGetAllResponse response = new CommonGetAllResponse();
        response.fromEntity(all);
        return response;
    }
}
