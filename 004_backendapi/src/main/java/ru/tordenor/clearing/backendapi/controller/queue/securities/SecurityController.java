/*
 * Serves GET /securities, a read-only list that merges four kinds of securities into one response.
 * Each kind is read from its own state map through IStateLoader, and the results are appended in a
 * fixed order to one list that is wrapped in a CommonGetAllResponse.
 */
package ru.tordenor.clearing.backendapi.controller.queue.securities;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

import ru.zennonia.classes.statics.data.instrument.issue.EquitySecurity;
import ru.zennonia.classes.statics.data.instrument.issue.FixedIncomeSecurity;
import ru.zennonia.classes.statics.data.security.CurrencyPairSecurity;
import ru.zennonia.classes.statics.data.security.MoneyMarketSecurity;
import ru.tordenor.clearing.backendapi.controller.response.entity.CommonGetAllResponse;
import ru.tordenor.clearing.backendapi.service.IStateLoader;

@Controller
@RequestMapping("/securities")
public class SecurityController {

    private final IStateLoader stateLoader;

    @Autowired
    public SecurityController(IStateLoader stateLoader) {
        this.stateLoader = stateLoader;
    }

    @ApiOperation(value = "get all securities.")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class)
    })
    @RequestMapping(method = RequestMethod.GET)
    public @ResponseBody
    CommonGetAllResponse getAll() {
        // A fresh list collects the four loader results. Entries appear grouped by kind: money
        // market, fixed income, equity, then currency pair.
        Collection<Map<String, Object>> all = new ArrayList<>();
        // This controller calls getAllMetaTransformSpecificClass for each map, whereas
        // MoneyMarketSecurityController reads the same Map_MoneyMarketSecurity map with
        // getAllMetaTransform.
        all.addAll(stateLoader.getAllMetaTransformSpecificClass("Map_MoneyMarketSecurity", MoneyMarketSecurity.class));
        all.addAll(stateLoader.getAllMetaTransformSpecificClass("Map_FixedIncomeSecurity", FixedIncomeSecurity.class));
        all.addAll(stateLoader.getAllMetaTransformSpecificClass("Map_EquitySecurity", EquitySecurity.class));
        all.addAll(stateLoader.getAllMetaTransformSpecificClass("Map_CurrencyPairSecurity", CurrencyPairSecurity.class));
        CommonGetAllResponse response = new CommonGetAllResponse();
        response.fromEntity(all);
        return response;
    }
}
