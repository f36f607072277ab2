/*
 * Assembles one SDf54 payment document from a payment instruction by reading several grid maps:
 * company symbols (BIC, INN, CPP), companies, accounts and the bank account linked to the debit
 * leg. A locale derived from the two currency codes decides between Russian and English names and
 * whether SWIFT codes are filled. Each failed lookup is logged as a warning and leaves its fields
 * unset, so create returns a partial record instead of failing. The document number comes from the
 * latest numbered SDf54 stored in "Map_sDf54" since TimeUtil.today(). create never inserts its
 * result, so the number only advances once the caller stores the record.
 */
package ru.tordenor.clearing.service;

import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.account.BankAccount;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.company.CompanySymbols;
import ru.zennonia.classes.statics.data.payment.PaymentInstruction;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistry;
import ru.zennonia.classes.statics.data.sdf.SDf54;
import ru.tordenor.clearing.messages.ClearingMessage;
import ru.tordenor.clearing.util.LocaleUtil;
import ru.tordenor.platform.enumeration.AccountStatus;
import ru.tordenor.platform.enumeration.AccountType;
import ru.tordenor.platform.enumeration.CompanySymbol;
import ru.tordenor.platform.enumeration.Sender;
import ru.tordenor.platform.enumeration.Status;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgId;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.utils.enumeration.IEnumKey;
import ru.tordenor.platform.utils.localization.SpringPropertiesLocalizer;
import ru.tordenor.platform.utils.number.BigDecimalUtil;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class Sdf54Creator {

    private Logger log = LoggerFactory.getLogger(getClass());

    private final Imdg<TradingClearingRegistry> tradingClearingRegistryImdg;

    private final Imdg<Company> companyImdg;

    private final Imdg<CompanySymbols> companySymbolImdg;

    private final Imdg<Account> accountImdg;

    private final Imdg<SDf54> sdf54Imdg;

    private final Imdg<BankAccount> bankAccountImdg;

    private final ImdgId idGenerator;

    private final SpringPropertiesLocalizer resolver;

    /**
     * Pattern for pay, document and value dates: two-digit day, month and year separated by dots.
     */
    private static DateTimeFormatter payDateFormatter = DateTimeFormatter.ofPattern("dd.MM.yy");

    public Sdf54Creator(ImdgProvider imdgProvider, SpringPropertiesLocalizer resolver) {
        this.tradingClearingRegistryImdg = imdgProvider.getImdg("Map_TradingClearingRegistry", TradingClearingRegistry.class);
        this.companyImdg = imdgProvider.getImdg("Map_Company", Company.class);
        this.accountImdg = imdgProvider.getImdg("Map_Account", Account.class);
        this.companySymbolImdg = imdgProvider.getImdg("Map_CompanySymbols", CompanySymbols.class);
        this.bankAccountImdg = imdgProvider.getImdg("Map_BankAccount", BankAccount.class);
        this.sdf54Imdg = imdgProvider.getImdg("Map_sDf54", SDf54.class);
        this.idGenerator = imdgProvider.getImdgIdGenerator();
        this.resolver = resolver;
    }

    /**
     * Gives a 15-character stamp: two-digit year, month, day, hour, minute and second, then three
     * millisecond digits.
     */
    private static final DateTimeFormatter docnmRefFormatter = DateTimeFormatter.ofPattern("yyMMddHHmmssSSS");

    public SDf54 create(PaymentInstruction pmt) {
        // One Instant is used for both docnm_ref and generationTime, so the two always agree.
        Instant now = Instant.now();
        String c_acc_cred = null;

        String creditCurrency = pmt.getCreditLeg_currencyCode();
        // Looks for the first active Anlt account in the credit currency, whose number becomes
        // acc_deb. The lookup is skipped when the credit currency is null.
        Account anltAcc = creditCurrency == null ? null : accountImdg.getFirstObjectByFieldValues(Map.of(
            "accountType", AccountType.Anlt.getKey(),
            "status", Status.Active.getKey(),
            "currency", creditCurrency
        ));

        // c_acc_cred is still null here, so it becomes the debit-leg account number. A bank
        // account found below replaces it with that account's correspondent account.
        c_acc_cred = c_acc_cred == null ? pmt.getDebitLeg_account() : c_acc_cred;

        // The locale drives three choices below: Russian short names versus English profile names,
        // whether SWIFT codes are copied, and the language of send_type.
        Locale locale = LocaleUtil.locale(pmt.getCreditLeg_currencyCode(), pmt.getDebitLeg_currencyCode());
        SDf54 sDf54 = new SDf54();
        sDf54.setId(idGenerator.nextId());

        sDf54.setSeg_type("V");
        // The BIC of the Sender.Prc company becomes the sending bank code.
        String tranBic = selectSymbolValue(Sender.Prc.getId(), CompanySymbol.BIC);
        if (tranBic == null) {
            log.warn("CompanySymbols BIC not found for companyId={}", Sender.Prc.getId());
        } else {
            sDf54.setSbankcode(tranBic);
        }

        Company prcCmp = companyImdg.getSingleObjectByID(Sender.Prc.getId());
        // Stays empty when the Prc company is missing or, for a non-Russian locale, when it has no
        // profile. The name is handed to SpecifUtil.fillSegmentsBy35Symbols along with the five
        // sbanknam setters.
        String senderSbankName = "";
        if (prcCmp != null) {
            if (LocaleUtil.isRus(locale)) {
                senderSbankName = prcCmp.getShortName();
            } else if (prcCmp.getProfile() != null) {
                senderSbankName = prcCmp.getProfile().getShortNameEng();
            } else {
                senderSbankName = "";
            }
        }
        SpecifUtil.fillSegmentsBy35Symbols(senderSbankName,
            sDf54::setSbanknam1, sDf54::setSbanknam2, sDf54::setSbanknam3, sDf54::setSbanknam4, sDf54::setSbanknam5);

        sDf54.setOp_type("01");
        sDf54.setOp_order("5");
        // INN and CPP for the debtor come from the symbols of the Sender.One company.
        String innDeb = selectSymbolValue(Sender.One.getId(), CompanySymbol.INN);
        if (innDeb == null) {
            log.warn("CompanySymbols INN not found for companyId={}", Sender.One.getId());
        } else {
            sDf54.setInn_deb(innDeb);
        }

        String kppDeb = selectSymbolValue(Sender.One.getId(), CompanySymbol.CPP);
        if (kppDeb == null) {
            log.warn("CompanySymbols CPP not found for companyId={}", Sender.One.getId());
        } else {
            sDf54.setKpp_deb(kppDeb);
        }

        if (anltAcc != null) {
            sDf54.setAcc_deb(anltAcc.getAccount());
        }

        // This check only logs. A missing or inactive debit-leg account does not stop the document
        // from being built.
        Account accDebAcc = accountImdg.getSingleObjectByID(pmt.getDebitLeg_accountId());
        if (accDebAcc == null || !AccountStatus.ACTIVE.equalsByKey(accDebAcc.getStatus())) {
            log.warn("paymentInstruction[{}].DebitLeg_accountId={} account not exist or not active.", pmt.getId(), pmt.getDebitLeg_accountId());
        }
        // Picks the first bank account whose accountId equals the debit-leg account id. It
        // supplies the creditor tax fields, the correspondent account, the SWIFT codes, and the
        // receiving bank code and names.
        BankAccount bnkAcc = bankAccountImdg.getFirstObjectBySQL("accountId = %d".formatted(pmt.getDebitLeg_accountId()));
        if (bnkAcc != null) {
            sDf54.setInn_cred(bnkAcc.getTaxpayerIdentificationNumber());
            sDf54.setKpp_cred(bnkAcc.getTaxRegistrationReasonCode());
            c_acc_cred = bnkAcc.getCorrespondentAccount();

            // SWIFT codes for the beneficiary and intermediary are copied only for a non-Russian
            // locale.
            if (!LocaleUtil.isRus(locale)) {
                sDf54.setSwift_ben(bnkAcc.getSwiftCode());
                sDf54.setSwift_int(bnkAcc.getIntermediarySwiftCode());
            }
        } else {
            log.warn("Bank account not found for DebitLeg_accountId={}", pmt.getDebitLeg_accountId());
        }

        sDf54.setDoc_num(String.valueOf(nextDocNum()));
        // Document date and value date are both today in the JVM default zone, formatted with the
        // same pattern.
        String today = payDateFormatter.format(LocalDate.now());
        sDf54.setDoc_date(today);
        sDf54.setValue_date(today);
        sDf54.setAcc_kr_1(pmt.getDebitLeg_account());

        // The active Bank-type account of the Sender.Prc company in the credit currency supplies
        // c_acc_deb. Like the Anlt lookup, it is skipped when the credit currency is null.
        Account prcCorrAcc = creditCurrency == null ? null : accountImdg.getFirstObjectByFieldValues(Map.of(
            "companyId", Sender.Prc.getId(),
            "accountType", AccountType.Bank.getKey(),
            "status", Status.Active.getKey(),
            "currency", creditCurrency
        ));
        if (prcCorrAcc == null) {
            log.warn("Account for PRC CORR not found");
        } else {
            sDf54.setC_acc_deb(prcCorrAcc.getAccount());
        }

        // send_type is the text of the ClearingMessage.urgent key, resolved for the chosen locale.
        sDf54.setSend_type(resolver.resolve(ClearingMessage.urgent, locale));
        sDf54.setDoc_type("002");
        sDf54.setDocnm_ref(docnmRefFormatter.format(TimeUtil.toDateTime(now)));

        if (bnkAcc != null) {
            sDf54.setRbankcode(bnkAcc.getBankIdentificationCode());
            SpecifUtil.fillSegmentsBy35Symbols(bnkAcc.getCorrespondentAccountName(),
                sDf54::setRbanknam1, sDf54::setRbanknam2, sDf54::setRbanknam3, sDf54::setRbanknam4, sDf54::setRbanknam5);
        }

        // Holds the bank account's correspondent account if one was found, otherwise the debit-leg
        // account number.
        sDf54.setC_acc_cred(c_acc_cred);

        // The client name follows the same rules as the sender bank name: the Russian short name,
        // the English profile name, or "" when there is no profile. It is split over four setters
        // instead of five.
        Company company1 = companyImdg.getSingleObjectByID(Sender.One.getId());
        if (company1 != null) {
            String sclientn;
            if (LocaleUtil.isRus(locale)) {
                sclientn = company1.getShortName();
            } else if (company1.getProfile() != null) {
                sclientn = company1.getProfile().getShortNameEng();
            } else {
                sclientn = "";
            }
            SpecifUtil.fillSegmentsBy35Symbols(sclientn,
                sDf54::setSclientn1, sDf54::setSclientn2, sDf54::setSclientn3, sDf54::setSclientn4);
        } else {
            log.warn("Company id=1 not exist");
        }

        if (bnkAcc != null) {
            SpecifUtil.fillSegmentsBy35Symbols(bnkAcc.getBankName(),
                sDf54::setRclientn1, sDf54::setRclientn2, sDf54::setRclientn3, sDf54::setRclientn4);
        }

        sDf54.setPay_date(payDateFormatter.format(TimeUtil.toLocalDate(pmt.getPaymentDate())));
        sDf54.setPay_val(pmt.getCreditLeg_currencyCode());

        // A null debit amount becomes "" before it reaches limitDecimalPlaces.
        String sumDeb = pmt.getDebitLeg_amount() != null ? pmt.getDebitLeg_amount().toString() : "";
        sDf54.setSum_deb(BigDecimalUtil.limitDecimalPlaces(sumDeb, 2));
        sDf54.setSpecif_1(pmt.getPaymentPurpose());

        sDf54.setGenerationTime(now);

        log.debug("paymentInstruction.id={}, sdf54.id {}", pmt.getId(), sDf54.getId());
        return sDf54;
    }

    private AccountType getAccountType(Long accountId) {
        Account account = accountImdg.getSingleObjectByID(accountId);
        return IEnumKey.getEnumByKey(AccountType.class, account.getAccountType());
    }



    /**
     * Takes the SDf54 with the largest id among records generated since TimeUtil.today() whose
     * doc_num is not null, and returns its doc_num plus one. For example, "17" gives 18. When no
     * record matches, or doc_num cannot be parsed as an int, the result is 1, and the parse
     * failure is logged. The catch covers any Throwable, so any exception from the parse also
     * falls back to 1.
     */
    private int nextDocNum() {
        ImdgPredicateBuilder pb = sdf54Imdg.predicateBuilder();
        SDf54 sDf54 = sdf54Imdg.aggregateByMax("id", pb.and(
            pb.greatEqual("generationTime", TimeUtil.today()),
            pb.notNull("doc_num")
        ));
        if (sDf54 != null) {
            try {
                int num = Integer.parseInt(sDf54.getDoc_num());
                num += 1;
                return num;
            } catch (Throwable e) {
                log.error("couldn't parse sdf54.id={} doc_num {}", sDf54.getId(), sDf54.getDoc_num());
            }
        }
        return 1;
    }

    /**
     * Returns null for a null company id or when no CompanySymbols row matches both the company id
     * and the symbol key. Otherwise it returns the first match's value. Callers in create log a
     * warning on null and leave the field unset.
     */
    protected String selectSymbolValue(Long companyId, CompanySymbol symbol) {
        if (companyId == null) {
            return null;
        }
        CompanySymbols cSymbol = companySymbolImdg.getFirstObjectByFieldValues(Map.of(
            "companyId", companyId,
            "companySymbol", symbol.getKey()
        ));
        if (cSymbol == null) {
            return null;
        }
        return cSymbol.getCompanySymbolValue();
    }

}
