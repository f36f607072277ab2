/*
 * Creates a trading-clearing registry from a company id, a money account id, a depository account
 * id and a status name. All four are taken from the request body and copied by toRequest into a
 * TradingClearingRegistryNewRequest, and the action is NEW.
 */
package ru.tordenor.clearing.backendapi.controller.request.cud.registry;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import lombok.Getter;
import lombok.Setter;

import ru.tordenor.clearing.backendapi.domain.actions.IAction;
import ru.tordenor.clearing.platform.messaging.domain.ActionType;
import ru.tordenor.clearing.platform.messaging.domain.cud.registry.TradingClearingRegistryNewRequest;

/**
 * Действие для создания торгово-клирингового регистра
 */

@Getter
@Setter
public class TradingClearingRegistryNewAction implements IAction<TradingClearingRegistryNewRequest> {

    /**
     * A Long identifier of the company, not text.
     */
    @ApiModelProperty(value = "Наименование компании", example = "1200")
    @JsonProperty
    private Long companyId;

    @ApiModelProperty(value = "Номер денежного счета", example = "1500")
    @JsonProperty
    private Long moneyAccountId;

    @ApiModelProperty(value = "Номер депозитарного счета", example = "1600")
    @JsonProperty
    private Long depoAccountId;

    @ApiModelProperty(value = "Наименование статуса", example = "ACTV")
    @JsonProperty
    private String status;


    @Override
    public TradingClearingRegistryNewRequest  toRequest(){

        // No field is checked here, so any status string, or a missing account, reaches the
        // request unchanged.
        TradingClearingRegistryNewRequest  req = new TradingClearingRegistryNewRequest ();
        {
            req.setCompanyId(companyId);
            req.setMoneyAccountId(moneyAccountId);
            req.setDepoAccountId(depoAccountId);
            req.setStatus(status);
        }
        return req;
    }

    @Override
    @ApiModelProperty(hidden = true)
    public ActionType getActionType(){
        return ActionType.NEW;
    }
}
