/*
 * Response for fetching one trading clearing registry record; fromEntity copies a
 * TradingClearingRegistry into a TradingClearingRegistryBackendGetFields payload field by field.
 */
package ru.tordenor.clearing.backendapi.controller.response.entity.registry;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import ru.zennonia.classes.statics.data.registry.TradingClearingRegistry;
import ru.tordenor.clearing.backendapi.controller.response.BasicTordenorResponse;

@ApiModel(description = "Ответ при получении объекта TradingClearingRegistry.")
public class TradingClearingRegistryBackendGetById extends BasicTordenorResponse {


    @JsonProperty
    @ApiModelProperty("Поля объекта")
    private TradingClearingRegistryBackendGetFields payload;

    public TradingClearingRegistryBackendGetFields getPayload() {
        return payload;
    }

    public void setPayload(TradingClearingRegistryBackendGetFields payload) {
        this.payload = payload;
    }


    public void fromEntity(TradingClearingRegistry tcr) {

        // A fresh payload is built on every call and stored before it is filled. The local name
        // shadows the field but refers to the same object, so the setter calls below reach the
        // response.
        TradingClearingRegistryBackendGetFields payload = new TradingClearingRegistryBackendGetFields();
        setPayload(payload);

        payload.setId(tcr.getId());
        payload.setCompanyId(tcr.getCompanyId());
        payload.setCode(tcr.getCode());
        payload.setMoneyAccountId(tcr.getMoneyAccountId());
        payload.setDepoAccountId(tcr.getDepoAccountId());
        payload.setTradingClearingRegistryType(tcr.getTradingClearingRegistryType());
        payload.setTradingClearingRegistryLevel(tcr.getTradingClearingRegistryLevel());
        payload.setTradingClearingRegistryPurpose(tcr.getTradingClearingRegistryPurpose());
        payload.setStatus(tcr.getStatus());
        // The source's created and updated timestamps become createdAt and updatedAt, the only
        // fields whose names differ between the two types. A null tcr throws NullPointerException
        // at the first getter.
        payload.setCreatedAt(tcr.getCreated());
        payload.setUpdatedAt(tcr.getUpdated());

    }

}
