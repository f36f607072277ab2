/*
 * Exposes REST endpoints under /trading-clearing-registries-list for the list entity. A GET reads
 * all stored entries through IStateLoader from "Map_TradingClearingRegistryList". POST and PUT
 * turn the JSON body into an action and hand it, with a command name, to the inherited
 * processRequest, returning its CudResponse. Reads and writes take separate routes and share no
 * state here; the operator lives in the superclass and only the loader is kept as a field.
 */
package ru.tordenor.clearing.backendapi.controller.queue.registry;

import static org.springframework.http.MediaType.APPLICATION_JSON_VALUE;
import static org.springframework.web.bind.annotation.RequestMethod.GET;
import static org.springframework.web.bind.annotation.RequestMethod.POST;
import static org.springframework.web.bind.annotation.RequestMethod.PUT;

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
import org.springframework.web.bind.annotation.ResponseBody;

import ru.zennonia.classes.statics.data.registry.TradingClearingRegistryList;
import ru.tordenor.clearing.backendapi.controller.queue.AbstractQueueController;
import ru.tordenor.clearing.backendapi.controller.request.cud.registry.TradingClearingRegistryListNewAction;
import ru.tordenor.clearing.backendapi.controller.request.cud.registry.TradingClearingRegistryListUpdateAction;
import ru.tordenor.clearing.backendapi.controller.response.BasicTordenorResponse;
import ru.tordenor.clearing.backendapi.controller.response.cud.CudResponse;
import ru.tordenor.clearing.backendapi.controller.response.entity.CommonGetAllResponse;
import ru.tordenor.clearing.backendapi.service.IOperator;
import ru.tordenor.clearing.backendapi.service.IStateLoader;

@Controller
@RequestMapping("/trading-clearing-registries-list")
public class TradingClearingRegistryListController extends AbstractQueueController {

  /**
   * Used only by getAll; writes bypass it and go through the superclass operator.
   */
  private final IStateLoader stateLoader;

  @Autowired
  public TradingClearingRegistryListController(IOperator operator, IStateLoader stateLoader) {
    // Passes the operator up so processRequest in AbstractQueueController can send this
    // controller's commands.
    super(operator);
    this.stateLoader = stateLoader;
  }

  @ApiOperation(value = "get all TradingClearingRegistryList's")
  @ApiResponses(value = {
      @ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class)
  })
  @RequestMapping(method = GET)
  @ResponseBody
  public CommonGetAllResponse getAll() {
    // Fetches every entry of the list store as field-name-to-value maps, which
    // CommonGetAllResponse takes in through fromEntity without any mapping to
    // TradingClearingRegistryList objects here.
    Collection<Map<String, Object>> all = stateLoader
        .getAllMetaTransform("Map_TradingClearingRegistryList", TradingClearingRegistryList.class);
    CommonGetAllResponse response = new CommonGetAllResponse();
    response.fromEntity(all);
    return response;
  }

  @ApiOperation(value = "Добавление списка счетов ТКР")
  @ApiResponses(value = {
      @ApiResponse(code = 200, message = "OK", response = CudResponse.class),
      @ApiResponse(code = 400, message = "Ошибка валидации", response = BasicTordenorResponse.class)
  })
  @RequestMapping(method = POST, consumes = APPLICATION_JSON_VALUE, produces = APPLICATION_JSON_VALUE)
  @ResponseBody
  public CudResponse add(
          @ApiParam(value = "Параметры команды в JSON формате.", required = true)
          @RequestBody TradingClearingRegistryListNewAction tradingClearingRegistryListNewAction
  ) throws ExecutionException, InterruptedException {
    // Command names in this controller carry the "trading-clearing-registries-list" prefix,
    // matching the URL path rather than the singular form used by the registry controller's
    // commands; the string alone decides which operation processRequest runs.
    return processRequest("trading-clearing-registries-list-new", tradingClearingRegistryListNewAction);
  }

  @ApiOperation(value = "Изменение списка счетов ТКР")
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
          @RequestBody TradingClearingRegistryListUpdateAction tradingClearingRegistryListUpdateAction
  ) throws ExecutionException, InterruptedException {
    // The path id overwrites any id in the body before sending, so PUT
    // /trading-clearing-registries-list/7 always updates entry 7; an id inside the JSON cannot
    // redirect the change to another entry.
    tradingClearingRegistryListUpdateAction.setId(id);
    return processRequest("trading-clearing-registries-list-update", tradingClearingRegistryListUpdateAction);
  }

}
