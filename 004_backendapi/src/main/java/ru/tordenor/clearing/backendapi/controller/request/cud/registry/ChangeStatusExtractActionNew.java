/*
 * Turns a call that sets a registry's extract status into a RegistryChangeStatusExtractRequest.
 * Lombok generates the accessors. The JSON body never supplies id, so code must set it, and
 * validate reports it when missing. toRequest then copies id, contract and registryStatus
 * unchanged.
 */
package ru.tordenor.clearing.backendapi.controller.request.cud.registry;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

import ru.tordenor.clearing.backendapi.domain.actions.IAction;
import ru.tordenor.clearing.backendapi.errors.BackEndError;
import ru.tordenor.clearing.platform.messaging.domain.ActionType;
import ru.tordenor.clearing.platform.messaging.domain.cud.registry.RegistryChangeStatusExtractRequest;
import ru.tordenor.platform.classes.base.interfaces.WithId;
import ru.tordenor.platform.utils.enumeration.EnumMessage;

/**
 * Действие по установке отметки о получении выписки
 */
@Getter
@Setter
public class ChangeStatusExtractActionNew implements IAction<RegistryChangeStatusExtractRequest>, WithId {

    @JsonIgnore
    public Long id;

    @ApiModelProperty(value = "Номер договора", example = "Д-1")
    @JsonProperty
    public String contract;

    @ApiModelProperty(value = "Статус регистра", example = "EXTR")
    @JsonProperty
    public String registryStatus;

    @Override
    public RegistryChangeStatusExtractRequest toRequest() {
        RegistryChangeStatusExtractRequest req = new RegistryChangeStatusExtractRequest();
        {
            req.setId(id);
            req.setContract(contract);
            req.setRegistryStatus(registryStatus);
        }
        return req;
    }

    @Override
    public Collection<EnumMessage> validate() {
        List<EnumMessage> errors = new ArrayList<>();
        // Only id is checked. A null contract or registryStatus adds no message, so the returned
        // list is empty whenever id is set.
        if (id == null)
            errors.add(new EnumMessage(BackEndError.ValidationError, "url parameter 'id'"));

        return errors;
    }

    @Override
    @ApiModelProperty(hidden = true)
    public ActionType getActionType() {
        return ActionType.UPDATE;
    }
}
