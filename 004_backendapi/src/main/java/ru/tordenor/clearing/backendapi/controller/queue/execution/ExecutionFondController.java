/*
 * Serves read-only GET access to ExecutionFond records in the Map_ExecutionFond map, filtered by
 * date. The constructor gets a predicate builder for that map once. Every request then builds a
 * greatEqual predicate on settlementDate against the current date, reads the matching entries
 * through the state loader, and wraps them in the shared get-all response. The operator is only
 * passed to the superclass.
 */
package ru.tordenor.clearing.backendapi.controller.queue.execution;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.time.LocalDate;
import java.util.Collection;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

import ru.zennonia.classes.statics.data.execution.ExecutionFond;
import ru.tordenor.clearing.backendapi.controller.queue.AbstractQueueController;
import ru.tordenor.clearing.backendapi.controller.response.entity.CommonGetAllResponse;
import ru.tordenor.clearing.backendapi.service.IOperator;
import ru.tordenor.clearing.backendapi.service.IStateLoader;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;

/**
 * Controller для сущности ExecutionFond
 *
 */

@Controller
@RequestMapping("/execution-fonds")
public class ExecutionFondController extends AbstractQueueController {

    private final IStateLoader stateLoader;
    /**
     * Built once for Map_ExecutionFond and reused for every request.
     */
    private final ImdgPredicateBuilder imdgPredicateBuilder;

    @Autowired
    public ExecutionFondController(IOperator operator, IStateLoader stateLoader, ImdgProvider imdgProvider) {
        super(operator);
        this.stateLoader = stateLoader;

        // The map name and class are repeated in the getAllMetaTransform call below, so both
        // literals have to change together.
        imdgPredicateBuilder = imdgProvider.getImdg("Map_ExecutionFond", ExecutionFond.class).predicateBuilder();
    }

    @ApiOperation("get all ExecutionFond.")
    @ApiResponses(@ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class))
    @RequestMapping(method = RequestMethod.GET)
    public @ResponseBody
    CommonGetAllResponse getAll() {

        // The date is read fresh on each call in the system default time zone, so the cut-off
        // follows the calendar day rather than the startup date.
        ImdgPredicate imdgPredicate = imdgPredicateBuilder.greatEqual("settlementDate", LocalDate.now());

        // The predicate restricts the loaded entries, and each is returned as a map of field names
        // to values.
        Collection<Map<String, Object>> all = stateLoader.getAllMetaTransform("Map_ExecutionFond", ExecutionFond.class, imdgPredicate);

        CommonGetAllResponse response = new CommonGetAllResponse();
        response.fromEntity(all);
        return response;
    }
}
