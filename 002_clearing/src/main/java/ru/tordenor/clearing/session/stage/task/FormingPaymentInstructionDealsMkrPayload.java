/*
 * Bean carrying a session id, a Section, a collection of PaymentInstruction returns and a boolean
 * flag. Unlike FormingPaymentInstructionPayload, its getter for the returns collection hands back
 * null when no collection was set.
 */
package ru.tordenor.clearing.session.stage.task;

import java.util.Collection;

import ru.zennonia.classes.statics.data.payment.PaymentInstruction;
import ru.tordenor.platform.enumeration.Section;

public class FormingPaymentInstructionDealsMkrPayload {
    private Long sessionId;
    private Section section;
    private Collection<PaymentInstruction> paymentInstructionReturns;

    /**
     * Defaults to true, so a payload built without a call to setSendSdfs has the flag on.
     */
    private boolean isSendSdfs = true;

    public Long getSessionId() {
        return sessionId;
    }

    public void setSessionId(Long sessionId) {
        this.sessionId = sessionId;
    }

    public Collection<PaymentInstruction> getPaymentInstructionReturns() {
        return paymentInstructionReturns;
    }

    public void setPaymentInstructionReturns(Collection<PaymentInstruction> paymentInstructionReturns) {
        this.paymentInstructionReturns = paymentInstructionReturns;
    }

    public boolean isSendSdfs() {
        return isSendSdfs;
    }

    public void setSendSdfs(boolean sendSdfs) {
        isSendSdfs = sendSdfs;
    }

    public Section getSection() {
        return section;
    }

    public void setSection(Section section) {
        this.section = section;
    }

}
