/*
 * Exposes REST endpoints under /trading-clearing-registries and splits writes from reads. Create,
 * update and delete each build an action object and pass it, with a fixed command name, to the
 * inherited processRequest, which yields the CudResponse. The two GET endpoints instead read
 * stored state directly through IStateLoader from the store named "Map_TradingClearingRegistry".
 * The only dependencies are the operator handed to the superclass and the loader kept here, both
 * fixed at construction.
 */
package ru.tordenor.clearing.backendapi.controller.queue.registry;

import static org.springframework.http.MediaType.APPLICATION_JSON_VALUE;
import static org.springframework.web.bind.annotation.RequestMethod.DELETE;
import static org.springframework.web.bind.annotation.RequestMethod.GET;
import static org.springframework.web.bind.annotation.RequestMethod.POST;
import static org.springframework.web.bind.annotation.RequestMethod.PUT;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutionException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import ru.zennonia.classes.statics.data.registry.TradingClearingRegistry;
import ru.tordenor.clearing.backendapi.controller.queue.AbstractQueueController;
import ru.tordenor.clearing.backendapi.controller.request.cud.common.CommonDeleteAction;
import ru.tordenor.clearing.backendapi.controller.request.cud.registry.TradingClearingRegistryNewAction;
import ru.tordenor.clearing.backendapi.controller.request.cud.registry.TradingClearingRegistryUpdateAction;
import ru.tordenor.clearing.backendapi.controller.response.BasicTordenorResponse;
import ru.tordenor.clearing.backendapi.controller.response.cud.CudResponse;
import ru.tordenor.clearing.backendapi.controller.response.entity.CommonGetAllResponse;
import ru.tordenor.clearing.backendapi.controller.response.entity.registry.TradingClearingRegistryBackendGetById;
import ru.tordenor.clearing.backendapi.service.IOperator;
import ru.tordenor.clearing.backendapi.service.IStateLoader;

@Controller
@RequestMapping("/trading-clearing-registries")
public class TradingClearingRegistryController extends AbstractQueueController {

  /**
   * Serves only the read endpoints; write endpoints go through the operator held by the superclass
   * instead.
   */
  private final IStateLoader stateLoader;

  @Autowired
  public TradingClearingRegistryController(IOperator operator, IStateLoader stateLoader) {
    // The operator goes to AbstractQueueController, whose processRequest is what every write
    // endpoint here calls.
    super(operator);
    this.stateLoader = stateLoader;
  }

  @ApiOperation(value = "create TradingClearingRegistry.")
  @ApiResponses(value = {
      @ApiResponse(code = 200, message = "OK", response = CudResponse.class),
      @ApiResponse(code = 400, message = "Ошибка валидации", response = BasicTordenorResponse.class)
  })
  @RequestMapping(method = POST, consumes = APPLICATION_JSON_VALUE, produces = APPLICATION_JSON_VALUE)
  @ResponseBody
  public CudResponse add(
      @ApiParam(value = "Параметры команды в JSON формате.", required = true)
      @RequestBody TradingClearingRegistryNewAction bankAccountNewAction
  ) throws ExecutionException, InterruptedException {
    // The command name tells processRequest which operation to run on the bound JSON body; its
    // ExecutionException and InterruptedException propagate out of the handler unchanged.
    return processRequest("trading-clearing-registry-new", bankAccountNewAction);
  }

  @ApiOperation(value = "update TradingClearingRegistry.")
  @ApiResponses(value = {
      @ApiResponse(code = 200, message = "OK", response = CudResponse.class),
      @ApiResponse(code = 400, message = "Ошибка валидации", response = BasicTordenorResponse.class)
  })
  @RequestMapping(value = "/{id}", method = PUT, consumes = APPLICATION_JSON_VALUE)
  @ResponseBody
  public CudResponse update(
      @ApiParam(value = "Идентификатор изменяемого объекта.", required = true, example = "1234")
      @PathVariable("id") Long id,
      @ApiParam(value = "Новые значения полей объекта.", required = true)
      @RequestBody TradingClearingRegistryUpdateAction tradingClearingRegistryUpdateAction
  ) throws ExecutionException, InterruptedException {
    // The path id is written into the action before sending, so it replaces any id in the JSON
    // body: PUT /trading-clearing-registries/1234 always targets 1234, whatever the body says.
    tradingClearingRegistryUpdateAction.setId(id);
    return processRequest("trading-clearing-registry-update", tradingClearingRegistryUpdateAction);
  }

  @ApiOperation(value = "delete TradingClearingRegistry.")
  @ApiResponses(value = {
      @ApiResponse(code = 200, message = "OK", response = CudResponse.class),
      @ApiResponse(code = 400, message = "Ошибка валидации", response = BasicTordenorResponse.class)
  })
  @RequestMapping(value = "/{id}", method = DELETE)
  @ResponseBody
  public CudResponse delete(
      @ApiParam(value = "Идентификатор удаляемого объекта", required = true, example = "1234")
      @PathVariable("id") Long id
  ) throws ExecutionException, InterruptedException {
    // DELETE carries no body, so a generic CommonDeleteAction holding only the path id is built
    // here.
    CommonDeleteAction deleteAction = new CommonDeleteAction();
    deleteAction.setId(id);
    // The delete is sent under the "trading-clearing-registry-block" command name, so the
    // operation performed is whatever that command triggers behind processRequest.
    return processRequest("trading-clearing-registry-block", deleteAction);
  }

  @ApiOperation(value = "get TradingClearingRegistry by id.")
  @ApiResponses(value = {
      @ApiResponse(code = 200, message = "OK", response = TradingClearingRegistryBackendGetById.class),
      @ApiResponse(code = 400, message = "Ошибка валидации", response = BasicTordenorResponse.class)
  })
  @RequestMapping(value = "/{id}", method = GET)
  @ResponseBody
  public TradingClearingRegistryBackendGetById getById(
      @ApiParam(value = "Идентификатор объекта", required = true, example = "1234")
      @PathVariable("id") Long id
  ) {
    // Looks up one entry by id in the "Map_TradingClearingRegistry" store, typed as
    // TradingClearingRegistry; the not-found case arrives as an empty Optional and is handled on
    // the next steps.
    Optional<TradingClearingRegistry> tradingClearingRegistry = stateLoader.getById(id,
        "Map_TradingClearingRegistry", TradingClearingRegistry.class);
    TradingClearingRegistryBackendGetById response = new TradingClearingRegistryBackendGetById();
    // When found, the response is filled from the entity; otherwise only code 404 is set inside
    // the body, and because the method returns normally the HTTP status stays the ordinary success
    // status.
    tradingClearingRegistry.ifPresentOrElse(response::fromEntity, () -> response.setCode((long) 404));
    return response;
  }

  @ApiOperation(value = "get all TradingClearingRegistry's.")
  @ApiResponses(value = {
      @ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class)
  })
  @RequestMapping(method = GET)
  @ResponseBody
  public CommonGetAllResponse getAll() {
    // Reads every entry of the same store as field-name-to-value maps, which CommonGetAllResponse
    // wraps without per-entity mapping in this class.
    Collection<Map<String, Object>> all = stateLoader
        .getAllMetaTransform("Map_TradingClearingRegistry", TradingClearingRegistry.class);
    CommonGetAllResponse response = new CommonGetAllResponse();
    response.fromEntity(all);
    return response;
  }
}
