/*
 * Holds a company grid passed in at construction; buildSdf11 returns a new SDf11 without reading
 * the payment instruction or the generation id.
 */
package ru.tordenor.clearing.service.builder;

import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.payment.PaymentInstruction;
import ru.zennonia.classes.statics.data.sdf.SDf11;
import ru.tordenor.platform.imdg.api.Imdg;

public class Sdf11Builder {

    private final Imdg<Company> companyImdg;

    public Sdf11Builder(Imdg<Company> companyImdg) {
        this.companyImdg = companyImdg;
    }

    public SDf11 buildSdf11(PaymentInstruction paymentInstruction, Long generationId) {
        SDf11 sDf11 = new SDf11();
        return sDf11;
    }

}
