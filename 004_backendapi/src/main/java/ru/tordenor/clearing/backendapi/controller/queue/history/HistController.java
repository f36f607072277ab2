/*
 * Serves GET /history, returning the records of one destination's entity type filtered by a date
 * range. The request is validated first: at least one of from or to must be given, and the
 * destination must map to an entity class through GetResponseFactory. The parameters are then
 * packed into a HistoryRequest, which ConditionProvider turns into the destination's subscription
 * and one combined predicate. IStateLoader runs the search against the subscription's two map
 * names, and the result rows are wrapped in a CommonGetAllResponse.
 */
package ru.tordenor.clearing.backendapi.controller.queue.history;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.time.LocalDate;
import java.util.Collection;
import java.util.Map;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

import ru.tordenor.clearing.backendapi.controller.queue.history.condition.ConditionProvider;
import ru.tordenor.clearing.backendapi.controller.queue.history.condition.HistorySubscription;
import ru.tordenor.clearing.backendapi.controller.request.cud.history.HistoryRequest;
import ru.tordenor.clearing.backendapi.controller.response.entity.CommonGetAllResponse;
import ru.tordenor.clearing.backendapi.errors.ActionValidationException;
import ru.tordenor.clearing.backendapi.errors.BackEndError;
import ru.tordenor.clearing.backendapi.meta.GetResponseFactory;
import ru.tordenor.clearing.backendapi.service.IStateLoader;
import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.utils.enumeration.EnumMessage;

@Controller
@RequestMapping("/history")
public class HistController {

    private final GetResponseFactory responseFactory;
    private final IStateLoader stateLoader;
    private final ConditionProvider conditionProvider;

    @Autowired
    public HistController(GetResponseFactory responseFactory, IStateLoader stateLoader, ConditionProvider conditionProvider) {
        this.responseFactory = responseFactory;
        this.stateLoader = stateLoader;
        this.conditionProvider = conditionProvider;
    }

    @ApiOperation("Get history")
    @ApiResponses({
        @ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class)
    })
    @RequestMapping(method = RequestMethod.GET)
    @ResponseBody
    public CommonGetAllResponse getHistory(@ApiParam(value = "destination сущности по которой запрашивается история", example = "money-balance-registers", required = true)
                                       @RequestParam("destination") String destination,
                                       @ApiParam(value = "Начальная точка поиска по дате", example = "2023-01-15")
                                       @DateTimeFormat(iso = DateTimeFormat.ISO.DATE)
                                       @RequestParam(name = "from", required = false) LocalDate from,
                                       @ApiParam(value = "Конечная точка поиска по дате", example = "2023-01-15")
                                       @DateTimeFormat(iso = DateTimeFormat.ISO.DATE)
                                       @RequestParam(name = "to", required = false) LocalDate to
    ) {
        // Either bound alone is enough; for example, only from=2023-01-15 gives an open-ended
        // range. With neither bound, the request is rejected before any lookup.
        if (to == null && from == null) {
            throw new ActionValidationException(new EnumMessage(BackEndError.ValidationError, new Object[]{"from/to url params both empty"}));
        }
        // An unknown destination fails here with a meta-class message. A destination known here
        // but lacking a subscription fails later, in ConditionProvider, with a different message.
        Optional<Class<? extends TordenorObjectBase>> entityClass = responseFactory.classByDestination(destination);
        if (entityClass.isEmpty()) {
            throw new ActionValidationException(new EnumMessage(BackEndError.ValidationError, new Object[]{"destination '" + destination + "' not supported (meta class not found)"}));
        }

        // The destination string doubles as the table key that ConditionProvider uses to find the
        // subscription.
        HistoryRequest req = new HistoryRequest();
        req.setTable(destination);
        req.setFrom(from);
        req.setTo(to);

        // One-element arrays act as holders because Java lambdas can only capture effectively
        // final locals, so the lambdas passed to map write the pair's subscription and predicate
        // into them.
        HistorySubscription[] subscr = new HistorySubscription[1];
        ImdgPredicate[] prdct = new ImdgPredicate[1];
        conditionProvider.conditionForRequest(req).map(s -> subscr[0] = s, p -> prdct[0] = p);

        // Both map names come from the subscription matched for this destination, and the
        // predicate holds only the conditions that applied to the given dates.
        Collection<Map<String, Object>> searchRes = stateLoader
            .getAllMetaTransform(subscr[0].getSearchProxyMapName(), subscr[0].getFullHistoryMapName(), entityClass.get(), prdct[0]);

        CommonGetAllResponse response = new CommonGetAllResponse();
        response.fromEntity(searchRes);
        return response;
    }
}
