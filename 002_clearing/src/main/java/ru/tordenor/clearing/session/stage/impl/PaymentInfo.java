/*
 * Pairs payment instructions with the SDF table types they relate to; both getters return an empty
 * collection in place of null.
 */
package ru.tordenor.clearing.session.stage.impl;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import ru.zennonia.classes.statics.data.payment.PaymentInstruction;
import ru.tordenor.platform.enumeration.SdfTable;

public class PaymentInfo {

    private Collection<PaymentInstruction> paymentInstructions;
    private Collection<SdfTable> sdfTypes;

    public PaymentInfo(Collection<PaymentInstruction> paymentInstructions, SdfTable... sdfTypes) {
        this.paymentInstructions = paymentInstructions;
        // List.of makes an unmodifiable list and throws on a null array or a null element.
        this.sdfTypes = List.of(sdfTypes);
    }

    public PaymentInfo(Collection<PaymentInstruction> paymentInstructions, Collection<SdfTable> sdfTypes) {
        this.paymentInstructions = paymentInstructions;
        // The given collection is kept as it is and may be null; the getter returns an empty list
        // in that case.
        this.sdfTypes = sdfTypes;
    }

    public Collection<PaymentInstruction> getPaymentInstructions() {
        return paymentInstructions != null ? paymentInstructions : Collections.emptyList();
    }

    public Collection<SdfTable> getSdfTypes() {
        return sdfTypes != null ? sdfTypes : Collections.emptyList();
    }
}
