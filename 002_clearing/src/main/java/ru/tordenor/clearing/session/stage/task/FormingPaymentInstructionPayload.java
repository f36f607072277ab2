/*
 * Bean carrying a session id and a collection of PaymentInstruction returns.
 */
package ru.tordenor.clearing.session.stage.task;

import java.util.Collection;
import java.util.Collections;

import ru.zennonia.classes.statics.data.payment.PaymentInstruction;

public class FormingPaymentInstructionPayload {
    private Long sessionId;
    private Collection<PaymentInstruction> paymentInstructionReturns;

    public Long getSessionId() {
        return sessionId;
    }

    public void setSessionId(Long sessionId) {
        this.sessionId = sessionId;
    }

    public Collection<PaymentInstruction> getPaymentInstructionReturns() {
        // Never returns null: an unset or null collection reads as an empty immutable list, while
        // the field itself still holds null.
        return paymentInstructionReturns != null ? paymentInstructionReturns : Collections.emptyList();
    }

    public void setPaymentInstructionReturns(Collection<PaymentInstruction> paymentInstructionReturns) {
        this.paymentInstructionReturns = paymentInstructionReturns;
    }

}
