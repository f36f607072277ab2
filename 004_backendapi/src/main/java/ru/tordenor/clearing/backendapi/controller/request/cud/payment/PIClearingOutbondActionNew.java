/*
 * Request body for creating an outbound clearing payment between two participants. It carries the
 * sender and addressee ids, the payment purpose, the amount and account of the credit leg, and the
 * account of the debit leg. toRequest copies each field into a PIClearingOutbondActionNewRequest
 * whose setters use the same underscore names, and getActionType reports NEW. The fields are
 * public and also have accessors, so Jackson and code can reach them either way.
 */
package ru.tordenor.clearing.backendapi.controller.request.cud.payment;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.math.BigDecimal;

import ru.tordenor.clearing.backendapi.domain.actions.IAction;
import ru.tordenor.clearing.platform.messaging.domain.ActionType;
import ru.tordenor.clearing.platform.messaging.domain.cud.payment.PIClearingOutbondActionNewRequest;

public class PIClearingOutbondActionNew implements IAction<PIClearingOutbondActionNewRequest> {

    @ApiModelProperty(value = "Участник отправитель", example = "123")
    @JsonProperty
    public Long senderId;

    @ApiModelProperty(value = "Участник получатель", example = "123")
    @JsonProperty
    public Long addresseeId;

    @ApiModelProperty(value = "Назначение платежа", example = "Text ...")
    @JsonProperty
    public String paymentPurpose;

    /**
     * BigDecimal keeps the exact decimal value sent, so 123.45 arrives as exactly 123.45, without
     * binary floating-point rounding. Only the credit leg carries an amount; the debit leg
     * supplies just an account.
     */
    @ApiModelProperty(value = "Сумма отправителя", example = "123.45")
    @JsonProperty
    public BigDecimal creditLeg_amount;

    /**
     * Account for the credit leg. It is paired with creditLeg_amount above and stands against
     * debitLeg_accountId below.
     */
    @ApiModelProperty(value = "Наименование счета отправителя", example = "2001")
    @JsonProperty
    public Long creditLeg_accountId;

    @ApiModelProperty(value = "Наименование счета получателя", example = "2002")
    @JsonProperty
    public Long debitLeg_accountId;

    /**
     * Copies each of the six fields unchanged into a new request. A field added here or renamed in
     * the request class has to be mapped in this method as well, because nothing copies it
     * automatically.
     */
    @Override
    public PIClearingOutbondActionNewRequest toRequest() {
        PIClearingOutbondActionNewRequest req = new PIClearingOutbondActionNewRequest();
            req.setSenderId(senderId);
            req.setAddresseeId(addresseeId);
            req.setPaymentPurpose(paymentPurpose);
            req.setCreditLeg_amount(creditLeg_amount);
            req.setCreditLeg_accountId(creditLeg_accountId);
            req.setDebitLeg_accountId(debitLeg_accountId);
            return req;
    }

    /**
     * Fixed at NEW and hidden from the API model. Each call to toRequest therefore describes a
     * creation, never an update.
     */
    @Override
    @ApiModelProperty(hidden = true)
    public ActionType getActionType() {
        return ActionType.NEW;
    }

    public Long getSenderId() {
        return senderId;
    }

    public void setSenderId(Long senderId) {
        this.senderId = senderId;
    }

    public Long getAddresseeId() {
        return addresseeId;
    }

    public void setAddresseeId(Long addresseeId) {
        this.addresseeId = addresseeId;
    }

    public String getPaymentPurpose() {
        return paymentPurpose;
    }

    public void setPaymentPurpose(String paymentPurpose) {
        this.paymentPurpose = paymentPurpose;
    }

    /**
     * The underscore in the accessor name keeps the bean property name equal to the field name
     * creditLeg_amount, so JSON binding uses one name throughout.
     */
    public BigDecimal getCreditLeg_amount() {
        return creditLeg_amount;
    }

    public void setCreditLeg_amount(BigDecimal creditLeg_amount) {
        this.creditLeg_amount = creditLeg_amount;
    }

    public Long getCreditLeg_accountId() {
        return creditLeg_accountId;
    }

    public void setCreditLeg_accountId(Long creditLeg_accountId) {
        this.creditLeg_accountId = creditLeg_accountId;
    }

    public Long getDebitLeg_accountId() {
        return debitLeg_accountId;
    }

    public void setDebitLeg_accountId(Long debitLeg_accountId) {
        this.debitLeg_accountId = debitLeg_accountId;
    }
}
