/*
 * Read-only endpoint listing depository accounts at /accounting/depo-accounts: GET asks the state
 * loader for the store named Map_DepoAccount, typed as DepoAccount, and wraps the returned field
 * maps in a CommonGetAllResponse. With no operator and no superclass, it has no write endpoints.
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

import ru.zennonia.classes.statics.data.account.DepoAccount;
import ru.tordenor.clearing.backendapi.controller.response.entity.CommonGetAllResponse;
import ru.tordenor.clearing.backendapi.service.IStateLoader;

@Controller
@RequestMapping("/accounting/depo-accounts")
public class DepoAccountController {

    private final IStateLoader stateLoader;

    @Autowired
    public DepoAccountController(IStateLoader stateLoader) {
        this.stateLoader = stateLoader;
    }

    @ApiOperation("get all depo account.")
    @ApiResponses(
            @ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class)
    )
    @RequestMapping(method = RequestMethod.GET)
    @ResponseBody
    public CommonGetAllResponse getAll(){
        // Store key and entity class go to the loader together; the maps come back ready for the
        // response without a factory.
        Collection<Map<String, Object>> all = this.stateLoader.getAllMetaTransform("Map_DepoAccount", DepoAccount.class);
        CommonGetAllResponse response = new CommonGetAllResponse();
        response.fromEntity(all);
        return response;
    }
}
