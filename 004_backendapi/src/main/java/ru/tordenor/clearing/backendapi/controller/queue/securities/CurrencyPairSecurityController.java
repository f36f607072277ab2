package ru.tordenor.clearing.backendapi.controller.queue.securities;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

import ru.zennonia.classes.statics.data.security.CurrencyPairSecurity;
import ru.tordenor.clearing.backendapi.controller.queue.AbstractQueueController;
import ru.tordenor.clearing.backendapi.controller.request.cud.common.CommonDeleteAction;
import ru.tordenor.clearing.backendapi.controller.request.cud.securities.CurrencyPairSecurityNewAction;
import ru.tordenor.clearing.backendapi.controller.request.cud.securities.CurrencyPairSecurityUpdateAction;
import ru.tordenor.clearing.backendapi.controller.response.BasicTordenorResponse;
import ru.tordenor.clearing.backendapi.controller.response.cud.CudResponse;
import ru.tordenor.clearing.backendapi.controller.response.entity.CommonGetAllResponse;
import ru.tordenor.clearing.backendapi.service.IOperator;
import ru.tordenor.clearing.backendapi.service.IStateLoader;

/**
 * API for currency pair securities.
 */
@Controller
@RequestMapping("/securities/currency-pair-securities")
public class CurrencyPairSecurityController extends AbstractQueueController {
    /**
     * Used only by getAll. Create, update and delete build actions for processRequest in the base
     * class instead.
     */
    private final IStateLoader stateLoader;

    /**
     * Controller constructor, takes class-specific service as a parameter.
     *
     * @param operator    global operator API service.
     * @param stateLoader state request service.
     */
    @Autowired
    public CurrencyPairSecurityController(IOperator operator, IStateLoader stateLoader) {
        // The operator is kept by the base class; processRequest relies on what it stores there.
        super(operator);
        this.stateLoader = stateLoader;
    }

    /**
     * create currencyPairSecurity.
     *
     * @param currencyPairSecurityNewAction command param.
     * @return command validation and queue push result.
     * @throws ExecutionException   if processing the command failed.
     * @throws InterruptedException if interrupted while processing the command.
     */
    @ApiOperation(value = "create currencyPairSecurity.")
    @ApiResponses({
            // These annotations only document responses for Swagger. The status actually sent
            // depends on processRequest and Spring's error handling, not on this list.
            @ApiResponse(code = 200, message = "OK", response = CudResponse.class),
            @ApiResponse(code = 400, message = "Ошибка валидации", response = BasicTordenorResponse.class)
    })
    @RequestMapping(method = RequestMethod.POST, consumes = {"application/json"}, produces = {"application/json"})
    @ResponseBody
    public CudResponse add(@ApiParam(value = "Параметры команды в JSON формате.", required = true)
                           @RequestBody CurrencyPairSecurityNewAction currencyPairSecurityNewAction
    ) throws ExecutionException, InterruptedException {
        // The literal command name decides which command the action is processed as. Update and
        // delete use their own names with the same prefix, so renaming one alone breaks the set.
        return this.processRequest("currency-pair-securities-new", currencyPairSecurityNewAction);
    }

    /**
     * update currencyPairSecurity.
     *
     * @param id                         identifier of changeable object
     * @param currencyPairSecurityUpdateAction command param.
     * @return command validation and queue push result.
     * @throws ExecutionException   if processing the command failed.
     * @throws InterruptedException if interrupted while processing the command.
     */
    @ApiOperation(value = "update currencyPairSecurity.")
    @ApiResponses({
            @ApiResponse(code = 200, message = "OK", response = CudResponse.class),
            @ApiResponse(code = 400, message = "Ошибка валидации", response = BasicTordenorResponse.class)
    })
    @RequestMapping(value = "/{id}", method = RequestMethod.PUT, consumes = {"application/json"})
    @ResponseBody
    public CudResponse update(
            @ApiParam(value = "Идентификатор изменяемого объекта.", required = true, example = "1234")
            @PathVariable(value = "id") Long id,
            @ApiParam(value = "Новые значения полей объекта.", required = true)
            @RequestBody CurrencyPairSecurityUpdateAction currencyPairSecurityUpdateAction
    ) throws ExecutionException, InterruptedException {
        // The path id overwrites any id sent in the JSON body, so the URL alone picks the target
        // object. It has to be set before processRequest, which receives the action in its state
        // at that point.
        currencyPairSecurityUpdateAction.setId(id);
        return this.processRequest("currency-pair-securities-update", currencyPairSecurityUpdateAction);
    }

    /**
     * delete currency pair securities.
     *
     * @param id identifier of deleted object
     * @return delete action result.
     * @throws ExecutionException   if processing the command failed.
     * @throws InterruptedException if interrupted while processing the command.
     */
    @ApiOperation(value = "delete currency pair securities.")
    @ApiResponses({
            @ApiResponse(code = 200, message = "OK", response = CudResponse.class),
            @ApiResponse(code = 400, message = "Ошибка валидации", response = BasicTordenorResponse.class)
    })
    @RequestMapping(value = "/{id}", method = RequestMethod.DELETE)
    @ResponseBody
    public CudResponse delete(
            @ApiParam(value = "Идентификатор удаляемого объекта", required = true, example = "1234")
            @PathVariable(value = "id") Long id
    ) throws ExecutionException, InterruptedException {
        // Delete takes no request body, so a fresh action is built that carries only the path id.
        // A non-numeric id fails conversion to Long, and Spring rejects the request before this
        // method runs.
        CommonDeleteAction deleteAction = new CommonDeleteAction();
        deleteAction.setId(id);
        return this.processRequest("currency-pair-securities-delete", deleteAction);
    }

    /**
     * get all currency pair securities.
     *
     * @return all currency pair securities.
     */
    @ApiOperation(value = "get all equity securities.")
    @ApiResponses(
            @ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class)
    )
    @RequestMapping(method = RequestMethod.GET)
    @ResponseBody
    public CommonGetAllResponse getAll() {
        // Rows come back as Map<String, Object> rather than CurrencyPairSecurity instances. The
        // map name and the class passed with it must describe the same entity.
        Collection<Map<String, Object>> all = stateLoader.getAllMetaTransform("Map_CurrencyPairSecurity", CurrencyPairSecurity.class);
        CommonGetAllResponse response = new CommonGetAllResponse();
        // The response is filled straight from the loaded collection, with no filtering, sorting
        // or paging here.
        response.fromEntity(all);
        return response;
    }
}
