/*
 * Returns a deposit by amount. balance comes from the request body, while id is kept out of JSON
 * and must be set separately, and validate names it as a URL parameter. validate requires both
 * values before toRequest copies them into a RegistryReturnDepositRequest marked as NEW.
 */
package ru.tordenor.clearing.backendapi.controller.request.cud.registry;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

import ru.tordenor.clearing.backendapi.domain.actions.IAction;
import ru.tordenor.clearing.backendapi.errors.BackEndError;
import ru.tordenor.clearing.platform.messaging.domain.ActionType;
import ru.tordenor.clearing.platform.messaging.domain.cud.registry.RegistryReturnDepositRequest;
import ru.tordenor.platform.classes.base.interfaces.WithId;
import ru.tordenor.platform.utils.enumeration.EnumMessage;

/**
 * Новое действие возврата депозита
 */
@Getter
@Setter
public class ReturnDepositActionNew implements IAction<RegistryReturnDepositRequest>, WithId {
    @JsonIgnore
    public Long id;

    @ApiModelProperty(value = "Сумма", example = "1600.20")
    @JsonProperty
    public BigDecimal balance;

    @Override
    public RegistryReturnDepositRequest toRequest() {
        RegistryReturnDepositRequest req = new RegistryReturnDepositRequest();
        {
            req.setId(id);
            req.setBalance(balance);
        }
        return req;
    }

    @Override
    public Collection<EnumMessage> validate() {
        // Each missing field adds its own message. With id set and balance null, the list holds
        // one entry for balance; with both null it holds two, id first.
        List<EnumMessage> errors = new ArrayList<>();
        if (id == null)
            errors.add(new EnumMessage(BackEndError.ValidationError, "url parameter 'id'"));

        // Only null is rejected, so zero or negative amounts pass.
        if (balance == null)
            errors.add(new EnumMessage(BackEndError.ValidationError, "balance"));

        return errors;
    }

    @Override
    @ApiModelProperty(hidden = true)
    public ActionType getActionType() {
        return ActionType.NEW;
    }
}
