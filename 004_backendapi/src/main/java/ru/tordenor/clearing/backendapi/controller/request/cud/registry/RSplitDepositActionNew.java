/*
 * Describes splitting a deposit. The basis text, amount to withdraw, refund date, contract and
 * direction are all bound from the request body and copied one-to-one by toRequest into a
 * RegistrySplitDepositActionRequest. The class carries no identifier and adds no validate override
 * of its own, so missing values are forwarded as null and other values as sent. It reports itself
 * as a NEW action.
 */
package ru.tordenor.clearing.backendapi.controller.request.cud.registry;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import io.swagger.annotations.ApiModelProperty;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Getter;
import lombok.Setter;

import ru.tordenor.clearing.backendapi.domain.actions.IAction;
import ru.tordenor.clearing.platform.messaging.domain.ActionType;
import ru.tordenor.clearing.platform.messaging.domain.cud.registry.RegistrySplitDepositActionRequest;
import ru.tordenor.clearing.platform.messaging.domain.json.deserialize.LocalDateDeserializer;
import ru.tordenor.clearing.platform.messaging.domain.json.serialize.LocalDateSerializer;

/**
 * Разделение депозита
 */
@Getter
@Setter
public class RSplitDepositActionNew implements IAction<RegistrySplitDepositActionRequest> {
    @ApiModelProperty(value = "Основание", example = "Основание ...")
    @JsonProperty
    public String comment;

    @ApiModelProperty(value = "Сумма для вывода", example = "1600.20")
    @JsonProperty
    public BigDecimal outboundAmount;

    /**
     * Converted by the same LocalDate serializer and deserializer used in
     * ChangeRefundDateActionNew. The documented example is 2022-12-25.
     */
    @ApiModelProperty(value = "Дата возврата", example = "2022-12-25")
    @JsonSerialize(using = LocalDateSerializer.class)
    @JsonDeserialize(using = LocalDateDeserializer.class)
    @JsonProperty
    public LocalDate refundDate;

    @ApiModelProperty(value = "Договор для разделения", example = "ABCD")
    @JsonProperty
    public String contract;

    /**
     * Free text. Values such as OUT are not checked against a fixed set here.
     */
    @ApiModelProperty(value = "Направление", example = "OUT")
    @JsonProperty
    public String direction;

    @Override
    public RegistrySplitDepositActionRequest toRequest() {
        RegistrySplitDepositActionRequest req = new RegistrySplitDepositActionRequest();
        {
            req.setComment(comment);
            req.setOutboundAmount(outboundAmount);
            req.setRefundDate(refundDate);
            req.setContract(contract);
            req.setDirection(direction);
        }
        return req;
    }

    @Override
    @ApiModelProperty(hidden = true)
    public ActionType getActionType() {
        return ActionType.NEW;
    }
}
