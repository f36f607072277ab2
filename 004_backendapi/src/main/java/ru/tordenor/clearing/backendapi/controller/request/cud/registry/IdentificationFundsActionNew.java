/*
 * Identifies funds for a registry and company. Jackson binds balance, tradingClearingRegistryId
 * and companyId from the body, while id is kept out of JSON and treated as a URL parameter.
 * validate checks only id, so the other three values can reach the IdentificationFundsRequest
 * built by toRequest as null. The action reports itself as NEW.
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
import ru.tordenor.clearing.platform.messaging.domain.cud.registry.IdentificationFundsRequest;
import ru.tordenor.platform.classes.base.interfaces.WithId;
import ru.tordenor.platform.utils.enumeration.EnumMessage;

/**
 * Идентификация средств
 */
@Getter
@Setter
public class IdentificationFundsActionNew implements IAction<IdentificationFundsRequest>, WithId {
    /**
     * Excluded from JSON. This is the value exposed through the WithId interface, and validate
     * reports it as a URL parameter when it is null.
     */
    @JsonIgnore
    public Long id;
    @ApiModelProperty(value = "Сумма", example = "1600.20")
    @JsonProperty
    public BigDecimal balance;
    @ApiModelProperty(value = "Торгово-клиринговый регистр", example = "1234")
    @JsonProperty
    public Long tradingClearingRegistryId;
    @ApiModelProperty(value = "Идентификатор компании", example = "1234")
    @JsonProperty
    public Long companyId;

    @Override
    public IdentificationFundsRequest toRequest() {
        IdentificationFundsRequest req = new IdentificationFundsRequest();
        {
            req.setId(id);
            req.setBalance(balance);
            req.setTradingClearingRegistryId(tradingClearingRegistryId);
            req.setCompanyId(companyId);
        }
        return req;
    }

    @Override
    public Collection<EnumMessage> validate() {
        // Returns one message when id is null and an empty list otherwise. A null balance,
        // registry or company is not flagged.
        List<EnumMessage> errors = new ArrayList<>();
        if (id == null)
            errors.add(new EnumMessage(BackEndError.ValidationError, "url parameter 'id'"));

        return errors;
    }

    @Override
    @ApiModelProperty(hidden = true)
    public ActionType getActionType() {
        return ActionType.NEW;
    }
}
