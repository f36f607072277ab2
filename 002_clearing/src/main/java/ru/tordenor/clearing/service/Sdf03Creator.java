/*
 * Builds an SDf03 document from a PaymentInstruction using account, company and registry maps in
 * the IMDG. The returned object is not stored here. create first resolves both legs' account
 * types. When exactly one leg is an Info account, it puts an active ANLT account of the credit
 * currency in place of that side's account. It then fills the fixed type fields, a reference cut
 * from the payment id, sender and receiver bank names, the payment date, the debit amount and the
 * purpose, and gives the document a fresh id from the IMDG id generator.
 */
package ru.tordenor.clearing.service;

import java.time.Instant;
import java.time.format.DateTimeFormatter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.payment.PaymentInstruction;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistry;
import ru.zennonia.classes.statics.data.sdf.SDf03;
import ru.tordenor.platform.enumeration.AccountType;
import ru.tordenor.platform.enumeration.Status;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgId;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.utils.enumeration.IEnumKey;
import ru.tordenor.platform.utils.number.BigDecimalUtil;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class Sdf03Creator {
    private Logger log = LoggerFactory.getLogger(this.getClass());
    private final Imdg<TradingClearingRegistry> tradingClearingRegistryImdg;
    private final Imdg<Company> companyImdg;
    private final Imdg<Account> accountImdg;
    private final ImdgId idGenerator;

    /**
     * A single static formatter is shared by all instances, since DateTimeFormatter is immutable.
     * It gives the day, month and two-digit year separated by dots.
     */
    private static DateTimeFormatter payDateFormatter = DateTimeFormatter.ofPattern("dd.MM.yy");

    public Sdf03Creator(ImdgProvider imdgProvider) {
        this.tradingClearingRegistryImdg = imdgProvider.getImdg("Map_TradingClearingRegistry", TradingClearingRegistry.class);
        this.companyImdg = imdgProvider.getImdg("Map_Company", Company.class);
        this.accountImdg = imdgProvider.getImdg("Map_Account", Account.class);
        this.idGenerator = imdgProvider.getImdgIdGenerator();
    }

    public SDf03 create(PaymentInstruction paymentInstruction) {

        AccountType creditAccType = getAccountType(paymentInstruction.getCreditLeg_accountId());
        AccountType debAccType = getAccountType(paymentInstruction.getDebitLeg_accountId());
        String c_acc_deb = null;
        String c_acc_cred = null;

        // exactly one leg on an Info account: that side is replaced by the active ANLT account
        if (AccountType.Info.equals(creditAccType) ^ AccountType.Info.equals(debAccType)) {
            // The first active ANLT account in the credit leg's currency is used, and the caller
            // gets an IllegalStateException when none exists.
            Account anltAcc = accountImdg.getFirstObjectBySQL("accountType = '%s' and status = '%s' and currency = '%s'"
                    .formatted(AccountType.Anlt.getKey(), Status.Active.getKey(), paymentInstruction.getCreditLeg_currencyCode()));
            if (anltAcc == null) {
                throw new IllegalStateException("SDF03 creation error: paymentInstruction.creditLeg_accountId="
                        + paymentInstruction.getCreditLeg_accountId() + " accountType 'Info' but no 'ANLT' account found");
            }
            if (AccountType.Info.equals(creditAccType)) {
                c_acc_deb = anltAcc.getAccount();
            } else {
                c_acc_cred = anltAcc.getAccount();
            }
        }

        // c_acc_deb falls back to the credit leg's account and c_acc_cred to the debit leg's. For
        // example, with only the credit leg on Info, c_acc_deb becomes the ANLT account and
        // c_acc_cred the debit leg's account. With both legs or neither on Info, the check above
        // is false and both values come from the legs.
        c_acc_deb = c_acc_deb == null ? paymentInstruction.getCreditLeg_account() : c_acc_deb;
        c_acc_cred = c_acc_cred == null ? paymentInstruction.getDebitLeg_account() : c_acc_cred;

        SDf03 sDf03 = new SDf03();

        // Each call draws a new id from the shared IMDG generator, so building the same payment
        // twice yields two documents with different ids.
        sDf03.setId(idGenerator.nextId());
        sDf03.setSeg_type("S");
        sDf03.setDoc_type("002");
        sDf03.setPay_val(paymentInstruction.getCreditLeg_currencyCode());
        String strId = paymentInstruction.getId().toString();
        // the document reference keeps at most the last 16 characters of the id
        String strIdCut = strId.length() > 16? strId.substring(strId.length() - 16) : strId;
        sDf03.setDocnm_ref(strIdCut);
        sDf03.setC_acc_deb(c_acc_deb);
        String senderSbankName = "";
        // When the sender id is 1, the payment's payee bank name is used; otherwise the company's
        // short name is used. The value stays an empty string when no company is found.
        if (paymentInstruction.getSenderId().equals(1L)) {
            senderSbankName = paymentInstruction.getPayeeBankName();
        } else {
            Company company = companyImdg.getSingleObjectByID(paymentInstruction.getSenderId());
            if (company != null) {
                senderSbankName = company.getShortName();
            }
        }

        // The sender name goes to SpecifUtil.fillSegmentsBy35Symbols together with the five
        // sender-name setters in order.
        SpecifUtil.fillSegmentsBy35Symbols(senderSbankName, sDf03::setSbanknam1, sDf03::setSbanknam2, sDf03::setSbanknam3,
                sDf03::setSbanknam4, sDf03::setSbanknam5);
        sDf03.setC_acc_cred(c_acc_cred);
        String addresseeSbankName = "";
        // The receiver name follows the same rule as the sender: id 1 takes the addressee bank
        // name from the payment, other ids take the company's short name, and it stays empty if
        // the company is missing.
        if (paymentInstruction.getAddresseeId().equals(1L)) {
            addresseeSbankName = paymentInstruction.getAddresseeBankName();
        } else {
            Company company = companyImdg.getSingleObjectByID(paymentInstruction.getAddresseeId());
            if (company != null) {
                addresseeSbankName = company.getShortName();
            }
        }

        SpecifUtil.fillSegmentsBy35Symbols(addresseeSbankName, sDf03::setRbanknam1, sDf03::setRbanknam2, sDf03::setRbanknam3,
                sDf03::setRbanknam4, sDf03::setRbanknam5);

        sDf03.setPay_date(payDateFormatter.format(TimeUtil.toLocalDate(paymentInstruction.getPaymentDate())));
        // A null debit amount reaches limitDecimalPlaces as an empty string, and a present amount
        // is passed as its decimal text, limited to two places.
        String sumDeb = paymentInstruction.getDebitLeg_amount() != null ? paymentInstruction.getDebitLeg_amount().toString() : "";
        sDf03.setSum_deb(BigDecimalUtil.limitDecimalPlaces(sumDeb, 2));
        sDf03.setSpecif_1(paymentInstruction.getPaymentPurpose());

        sDf03.setGenerationTime(Instant.now());
        // The payment id is stored in full here, unlike docnm_ref, so the document can be linked
        // back even when the reference was cut.
        sDf03.setPaymentInstructionId(paymentInstruction.getId());

        log.debug("paymentInstruction.id={}, sdf03.id {}", paymentInstruction.getId(), sDf03.getId());
        return sDf03;
    }

    /**
     * The account's stored type key is turned into an AccountType through IEnumKey.getEnumByKey.
     */
    private AccountType getAccountType(Long accountId) {
        Account account = accountImdg.getSingleObjectByID(accountId);

        return IEnumKey.getEnumByKey(AccountType.class, account.getAccountType());
    }
}
