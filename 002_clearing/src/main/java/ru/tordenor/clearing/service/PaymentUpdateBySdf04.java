/*
 * Sets the transaction status of payment instructions from SDF04 result records. updatePayments
 * loads every SDf04 in the given generation group from the IMDG and reads each record's docnm_ref
 * as a payment id. It then marks the matching PaymentInstruction ok or fail and writes it back.
 * Records whose reference is not a number or matches no payment are logged and skipped.
 */
package ru.tordenor.clearing.service;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.payment.PaymentInstruction;
import ru.zennonia.classes.statics.data.sdf.SDf04;
import ru.tordenor.platform.enumeration.TransactionStatus;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;

@Component
public class PaymentUpdateBySdf04 {
    private final Logger log = LoggerFactory.getLogger(this.getClass());

    private final Imdg<PaymentInstruction> paymentImdgs;
    private final Imdg<SDf04> sdf04Imdg;

    public PaymentUpdateBySdf04(ImdgProvider imdgProvider) {
        this.paymentImdgs = imdgProvider.getImdg("Map_PaymentInstruction", PaymentInstruction.class);
        this.sdf04Imdg = imdgProvider.getImdg("Map_SDf04", SDf04.class);
    }

    public void updatePayments(Long sdf04GroupId) {
        // Records are selected by their generationId field, so the group id from the SDF04 request
        // picks the whole batch.
        Collection<SDf04> sDf04s = sdf04Imdg.getCollectionObjectsByFieldValues(Map.of("generationId", sdf04GroupId));
        for (SDf04 sDf04 : sDf04s) {
            String docnm_ref = sDf04.getDocnm_ref();
            long paymentId;
            // A reference that is not a whole number, such as one with letters, is skipped with a
            // warning instead of stopping the batch.
            try {
               paymentId = Long.parseLong(docnm_ref);
            } catch (NumberFormatException e) {
                log.warn("sdf04.id={} cannot parse docnm_ref={} as payment id", sDf04.getId(), sDf04.getDocnm_ref());
                continue;
            }
            PaymentInstruction payment = paymentImdgs.getFirstObjectByFieldValues(Map.of("id", paymentId));
            if (payment == null) {
                log.warn("sdf04.id={} no payment instruction found for docnm_ref={}", sDf04.getId(), docnm_ref);
                continue;
            }
            // StringUtils.startsWith returns false for a null imp_result, so a missing result
            // marks the payment as fail.
            if (StringUtils.startsWith(sDf04.getImp_result(), "OK")) {
                payment.setTransactionStatus(TransactionStatus.ok.getKey());
            } else {
                payment.setTransactionStatus(TransactionStatus.fail.getKey());
            }
            // Each payment is written back as soon as it is processed. If a later record throws,
            // the earlier updates remain in the IMDG.
            paymentImdgs.update(payment);
        }
    }
}
