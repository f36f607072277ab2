/*
 * Carries a new refund date for a group. Jackson fills refundDate from the request body, while
 * groupId is kept out of JSON and must be set separately; the validation message names it as a URL
 * parameter. Callers can run validate to collect messages for missing fields, then toRequest to
 * copy both values into a RegistryChangeRefundDateRequest. toRequest performs no checks of its
 * own.
 */
package ru.tordenor.clearing.backendapi.controller.request.cud.registry;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import io.swagger.annotations.ApiModelProperty;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

import ru.tordenor.clearing.backendapi.domain.actions.IAction;
import ru.tordenor.clearing.backendapi.errors.BackEndError;
import ru.tordenor.clearing.platform.messaging.domain.ActionType;
import ru.tordenor.clearing.platform.messaging.domain.cud.registry.RegistryChangeRefundDateRequest;
import ru.tordenor.clearing.platform.messaging.domain.json.deserialize.LocalDateDeserializer;
import ru.tordenor.clearing.platform.messaging.domain.json.serialize.LocalDateSerializer;
import ru.tordenor.platform.utils.enumeration.EnumMessage;

/**
 * Действие по смене даты возврата
 */
@Getter
@Setter
public class ChangeRefundDateActionNew implements IAction<RegistryChangeRefundDateRequest> {
    /**
     * Jackson skips this field in both directions, so a groupId sent in the body leaves it null
     * until a setter fills it.
     */
    @JsonIgnore
    public Long groupId;

    /**
     * Read and written through the shared LocalDate serializer pair, so the accepted text format
     * is whatever those classes define.
     */
    @JsonProperty
    @JsonSerialize(using = LocalDateSerializer.class)
    @JsonDeserialize(using = LocalDateDeserializer.class)
    public LocalDate refundDate;

    @Override
    public RegistryChangeRefundDateRequest toRequest() {
        RegistryChangeRefundDateRequest req = new RegistryChangeRefundDateRequest();
        {
            req.setGroupId(groupId);
            req.setRefundDate(refundDate);
        }
        return req;
    }

    @Override
    public Collection<EnumMessage> validate() {
        // Both checks always run, so a request missing both values yields two messages. An empty
        // list means every required value is present.
        List<EnumMessage> errors = new ArrayList<>();
        if (groupId == null)
            errors.add(new EnumMessage(BackEndError.ValidationError, "url parameter 'groupId'"));

        if (refundDate == null)
            errors.add(new EnumMessage(BackEndError.ValidationError, "refundDate"));

        return errors;
    }

    @Override
    @ApiModelProperty(hidden = true)
    public ActionType getActionType() {
        return ActionType.UPDATE;
    }
}
