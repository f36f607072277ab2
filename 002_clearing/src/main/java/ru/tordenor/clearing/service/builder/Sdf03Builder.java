/*
 * Turns a PaymentInstruction into an SDf03 record with fixed segment and document type values, a
 * reference to the instruction id and the caller's generation id. Sender and addressee bank names
 * come either from the instruction or from the company grid, and the sender name is spread across
 * up to five fields. The payment date is formatted as day, month and two-digit year, and the debit
 * amount passes through a two-decimal limit.
 */
package ru.tordenor.clearing.service.builder;

import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.payment.PaymentInstruction;
import ru.zennonia.classes.statics.data.sdf.SDf03;
import ru.tordenor.clearing.service.SpecifUtil;
import ru.tordenor.platform.enumeration.Sender;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.utils.number.BigDecimalUtil;
import ru.tordenor.platform.utils.time.TimeUtil;

public class Sdf03Builder {

    /**
     * Pattern giving a two-digit day, month and year separated by dots.
     */
    protected static final DateTimeFormatter PROPERTY_DATE_FORMATTER_YY = DateTimeFormatter.ofPattern("dd.MM.yy");

    private final Imdg<Company> companyImdg;

    public Sdf03Builder(Imdg<Company> companyImdg) {
        this.companyImdg = companyImdg;
    }

    /**
     * The instruction's id, sender id and addressee id are dereferenced directly, so they must be
     * non-null.
     */
    public SDf03 buildSdf03(PaymentInstruction paymentInstruction, Long generationId) {
        SDf03 sDf03 = new SDf03();
        sDf03.setSeg_type("U");
        sDf03.setDoc_type("002");
        sDf03.setDocnm_ref(paymentInstruction.getId().toString());
        sDf03.setC_acc_deb(paymentInstruction.getCreditLeg_account());
        // For Sender.One the bank name is taken from the instruction; otherwise the sender id is
        // looked up in the company grid for its short name, and a missing company leaves sbanknam1
        // unset.
        if(paymentInstruction.getSenderId().equals(Sender.One.getId())) {
            sDf03.setSbanknam1(paymentInstruction.getPayeeBankName());
        } else {
            Company company = companyImdg.getSingleObjectByID(paymentInstruction.getSenderId());
            if(company!=null) {
                sDf03.setSbanknam1(company.getShortName());
            }
        }
        // spread the sender bank name over the sbanknam fields, 35 characters each
        if(sDf03.getSbanknam1()!=null && sDf03.getSbanknam1().length()>35) {
            // Example: an 80-character name gives sbanknam1 characters 0 to 34, sbanknam2 35 to 69
            // and sbanknam3 the last 10; sbanknam5 receives everything from position 140 on.
            sDf03.setSbanknam2(sDf03.getSbanknam1().substring(35));
            sDf03.setSbanknam1(sDf03.getSbanknam1().substring(0,35));
            if(sDf03.getSbanknam2().length()>35) {
                sDf03.setSbanknam3(sDf03.getSbanknam2().substring(35));
                sDf03.setSbanknam2(sDf03.getSbanknam2().substring(0,35));
                if(sDf03.getSbanknam3().length()>35) {
                    sDf03.setSbanknam4(sDf03.getSbanknam3().substring(35));
                    sDf03.setSbanknam3(sDf03.getSbanknam3().substring(0,35));
                    if(sDf03.getSbanknam4().length()>35) {
                        sDf03.setSbanknam5(sDf03.getSbanknam4().substring(35));
                        sDf03.setSbanknam4(sDf03.getSbanknam4().substring(0,35));
                        if(sDf03.getSbanknam5().length()>35) {

                        }
                    }
                }
            }
        }
        sDf03.setC_acc_cred(paymentInstruction.getDebitLeg_account());
        // Same rule on the receiver side, but the addressee name is kept whole in rbanknam1
        // without splitting.
        if(paymentInstruction.getAddresseeId().equals(Sender.One.getId())) {
            sDf03.setRbanknam1(paymentInstruction.getAddresseeBankName());
        } else {
            Company company = companyImdg.getSingleObjectByID(paymentInstruction.getAddresseeId());
            if(company!=null) {
                sDf03.setRbanknam1(company.getShortName());
            }
        }
        // A null conversion leaves pay_date unset.
        LocalDate paymtDt = TimeUtil.toLocalDate(paymentInstruction.getPaymentDate());
        if(paymtDt!=null) {
            sDf03.setPay_date(paymtDt.format(PROPERTY_DATE_FORMATTER_YY));
        }
        sDf03.setPay_val("RUR");
        String sumDeb = paymentInstruction.getDebitLeg_amount()!=null ? paymentInstruction.getDebitLeg_amount().toString() : null;
        sDf03.setSum_deb(BigDecimalUtil.limitDecimalPlaces(sumDeb,2));

        String[] splitPaymentPurpose = SpecifUtil.split5SegmentsBy35Symbols(paymentInstruction.getPaymentPurpose());
        for(int i=0; i<splitPaymentPurpose.length; i++) {
            String specif = splitPaymentPurpose[i];
            if(i==0) {
                sDf03.setSpecif_1(specif);
            }
        }

        sDf03.setGenerationTime(Instant.now());
        sDf03.setGenerationId(generationId);
        sDf03.setPaymentInstructionId(paymentInstruction.getId());
        return sDf03;
    }
}
