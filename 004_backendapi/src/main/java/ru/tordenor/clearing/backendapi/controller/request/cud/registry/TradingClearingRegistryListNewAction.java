/*
 * Adds an entry to a trading-clearing registry list by linking a registry id with a currency
 * account id. Both are taken from the request body and copied into a
 * TradingClearingRegistryListNewRequest, and the action is NEW.
 */
package ru.tordenor.clearing.backendapi.controller.request.cud.registry;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import lombok.Getter;
import lombok.Setter;

import ru.tordenor.clearing.backendapi.domain.actions.IAction;
import ru.tordenor.clearing.platform.messaging.domain.ActionType;
import ru.tordenor.clearing.platform.messaging.domain.cud.registry.TradingClearingRegistryListNewRequest;

/**
 * Действие для добавления записи в реестр ДКР
 */

@Getter
@Setter
public class TradingClearingRegistryListNewAction implements IAction<TradingClearingRegistryListNewRequest> {

    /**
     * Private fields still get public accessors from Lombok, and Jackson binds them through
     * JsonProperty.
     */
    @ApiModelProperty(value = "Торгово-клиринговый регистр", example = "1200")
    @JsonProperty
    private Long tradingClearingRegistryId;

    @ApiModelProperty(value = "Идентификатор валютного счёта", example = "123")
    @JsonProperty
    private Long accountId;


    @Override
    public TradingClearingRegistryListNewRequest  toRequest(){

        // Neither id is checked here, so nulls from an incomplete body are forwarded unchanged.
        TradingClearingRegistryListNewRequest  req = new TradingClearingRegistryListNewRequest ();
        {
            req.setTradingClearingRegistryId(tradingClearingRegistryId);
            req.setAccountId(accountId);
        }
        return req;
    }
    @Override
    @ApiModelProperty(hidden = true)
    public ActionType getActionType(){
        return ActionType.NEW;
    }



}
