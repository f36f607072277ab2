/*
 * Changes the status of an existing registry list entry. The id and status are copied by toRequest
 * into a TradingClearingRegistryListUpdateRequest, typed as UPDATE.
 */
package ru.tordenor.clearing.backendapi.controller.request.cud.registry;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import lombok.Getter;
import lombok.Setter;

import ru.tordenor.clearing.backendapi.domain.actions.IAction;
import ru.tordenor.clearing.platform.messaging.domain.ActionType;
import ru.tordenor.clearing.platform.messaging.domain.cud.registry.TradingClearingRegistryListUpdateRequest;

/**
 * Действие для обновления статуса записи в реестре ДКР
 */

@Getter
@Setter
public class TradingClearingRegistryListUpdateAction implements IAction<TradingClearingRegistryListUpdateRequest> {
    /**
     * Hidden from the generated API docs, but JsonProperty still lets Jackson read it from the
     * body, so a client can send it even though it is not documented.
     */
    @ApiModelProperty(hidden = true)
    @JsonProperty
    public Long id;

    @ApiModelProperty(value = "Наименование статуса", example = "ACTV")
    @JsonProperty
    private String status;

    @Override
    public TradingClearingRegistryListUpdateRequest toRequest(){

        // Neither value is checked before copying.
        TradingClearingRegistryListUpdateRequest req = new TradingClearingRegistryListUpdateRequest();
        {
            req.setId(id);
            req.setStatus(status);
        }
        return req;
    }
    @Override
    @ApiModelProperty(hidden = true)
    public ActionType getActionType(){
        return ActionType.UPDATE;
    }
}
