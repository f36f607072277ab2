/*
 * Builds two settled payment instructions from two Registry entries and a transit account, and
 * returns them as a Pair. The first instruction goes from the lm_t company to Sender.One: its
 * credit leg is the lm_t account and its debit leg is the transit account. The second goes from
 * Sender.One to the cm_t company: its credit leg is the transit account and its debit leg is the
 * cm_t account. Both carry the absolute lm_t balance, the lm_t settlement date and the lm_t
 * security id. Company, symbol and account data come from IMDG maps resolved once in the
 * constructor. Callers set fields through the fluent setters, then call build(), which
 * dereferences lm_t, cm_t and tranAccount.
 */
package ru.tordenor.clearing.service.builder;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.company.CompanySymbols;
import ru.zennonia.classes.statics.data.payment.PaymentInstruction;
import ru.zennonia.classes.statics.data.registry.Registry;
import ru.zennonia.classes.statics.data.security.Security;
import ru.tordenor.platform.enumeration.AccountType;
import ru.tordenor.platform.enumeration.Allowed;
import ru.tordenor.platform.enumeration.CompanySymbol;
import ru.tordenor.platform.enumeration.CurrencyCode;
import ru.tordenor.platform.enumeration.InOutDirection;
import ru.tordenor.platform.enumeration.Sender;
import ru.tordenor.platform.enumeration.Status;
import ru.tordenor.platform.enumeration.TransactionStatus;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.utils.collection.Pair;
import ru.tordenor.platform.utils.text.TextUtil;
import ru.tordenor.platform.utils.time.TimeUtil;

/**
 * Each builder() call creates a fresh instance, so document numbering is sequential only across
 * build() calls on the same instance.
 */
public class PaymentInstructionBuilderFinalMkrDeals {

    private static final Logger    log = LoggerFactory.getLogger(PaymentInstructionBuilderFinalMkrDeals.class);
    /**
     * Supplies the addressee company and the debit-leg account of the second instruction, plus the
     * contract used for its document number.
     */
    private              Registry  cm_t;
    /**
     * Supplies the sender company, the credit-leg account, the balance, the settlement date and
     * the security id used by both instructions.
     */
    private              Registry  lm_t;
    /**
     * The debit leg of the first instruction and the credit leg of the second; build() reads it
     * without a null check.
     */
    private              Account   tranAccount;
    private              Imdg<Account>        accountImdg;
    private              Imdg<Company>        companyImdg;
    private              Imdg<CompanySymbols> companySymbolsImdg;
    private              Imdg<Security>       securityImdg;
    private              Long       sessionId;
    private              BigDecimal amount;
    /**
     * Local date of the last counter reset; it stays null until the first numbered document is
     * produced.
     */
    protected            LocalDate  documentNumberResetAt;
    /**
     * Per-instance document counter, incremented once per numbered document and returned to 0 on
     * the first numbered document of a new day.
     */
    protected            AtomicLong documentNumberId = new AtomicLong(0L);
    /**
     * Формат даты "ddMMyy" в номере документа.
     */
    private static final DateTimeFormatter DATE_FORMATTER_ddMMyy = DateTimeFormatter.ofPattern("ddMMyy");
    private String purpose;
    private String currency;
    /**
     * While this stays null, the first instruction falls back to purpose.
     */
    private String lmtPurpose = null;

    public static PaymentInstructionBuilderFinalMkrDeals builder(ImdgProvider imdgProvider) {
        return new PaymentInstructionBuilderFinalMkrDeals(imdgProvider);
    }

    private PaymentInstructionBuilderFinalMkrDeals(ImdgProvider imdgProvider) {
        // Maps are looked up by name once here; every later lookup in this instance goes through
        // these handles.
        this.accountImdg = imdgProvider.<Account>getImdg("Map_Account", Account.class);
        this.companyImdg = imdgProvider.<Company>getImdg("Map_Company", Company.class);
        this.companySymbolsImdg = imdgProvider.<CompanySymbols>getImdg("Map_CompanySymbols",
                                                                       CompanySymbols.class);
        this.securityImdg = imdgProvider.<Security>getImdg("Map_Security",
                                                           Security.class);
    }

    public PaymentInstructionBuilderFinalMkrDeals lm_t(Registry lm_t) {
        this.lm_t = lm_t;
        return this;
    }

    public PaymentInstructionBuilderFinalMkrDeals cm_t(Registry cm_t) {
        this.cm_t = cm_t;
        return this;
    }

    public PaymentInstructionBuilderFinalMkrDeals tranAcc(Account tranAccount) {
        this.tranAccount = tranAccount;
        return this;
    }

    public PaymentInstructionBuilderFinalMkrDeals sessionId(Long sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    public PaymentInstructionBuilderFinalMkrDeals amount(BigDecimal amount) {
        this.amount = amount;
        return this;
    }

    public PaymentInstructionBuilderFinalMkrDeals paymentPurpose(String purpose) {
        this.purpose = purpose;
        return this;
    }

    /**
     * Affects only the first instruction; the second always uses the value from paymentPurpose.
     */
    public PaymentInstructionBuilderFinalMkrDeals paymentPurposeLmt(String purpose) {
        this.lmtPurpose = purpose;
        return this;
    }

    /**
     * When TextUtil.isEmpty reports this value as empty, both legs of both instructions get the
     * RUB key instead.
     */
    public PaymentInstructionBuilderFinalMkrDeals currency(String currency) {
        this.currency = currency;
        return this;
    }

    /**
     * Fills the first instruction, then the second, and returns them as (first, second). Missing
     * reference data only logs a warning and leaves those fields unset. The current time is read
     * once, so both instructions share the created time and the clearing date.
     */
    public Pair<PaymentInstruction, PaymentInstruction> build() {
        // Единое время для формирования клиринга
        final Instant now = Instant.now();

        selectSymbolValue(Sender.Prc.getId(), CompanySymbol.BIC);

        // In the first instruction, the sender is the company of lm_t and the addressee is
        // Sender.One.
        PaymentInstruction paymentLm = new PaymentInstruction();
        paymentLm.setCreated(now);
        paymentLm.setClearingDate(TimeUtil.toLocalDate(now));
        paymentLm.setSenderId(lm_t.getCompanyId());
        paymentLm.setAddresseeId(Sender.One.getId());

        String tranBic = selectSymbolValue(paymentLm.getAddresseeId(), CompanySymbol.BIC);
        if (tranBic == null) {
            log.warn("CompanySymbols BIC not found for companyId={}",
                     paymentLm.getAddresseeId());
        }
        else {
            paymentLm.setAdresseeBic(tranBic);
        }

        // Both bank-name fields take the short name of the Prc company, not the name of the sender
        // or the addressee.
        final Company companyPRC = companyImdg.getSingleObjectByID(Sender.Prc.getId());
        if (companyPRC == null) {
            log.warn("Company.id={} not found", Sender.Prc.getId());
        }
        else {
            paymentLm.setPayeeBankName(companyPRC.getShortName());
            paymentLm.setAddresseeBankName(companyPRC.getShortName());
        }

        // The payee BIC is the BIC of the sending lm_t company.
        String payeeBic = selectSymbolValue(paymentLm.getSenderId(), CompanySymbol.BIC);
        if (payeeBic == null) {
            log.warn("payeeBic by senderId={} not found", paymentLm.getSenderId());
        }
        else {
            paymentLm.setPayeeBic(payeeBic);
        }
        // The payment date is the lm_t settlement date converted to an Instant; nextDocumentNumber
        // later formats it into the document number.
        paymentLm.setPaymentDate(TimeUtil.localDateToInstant(lm_t.getSettlementDate()));
        if (lmtPurpose != null) {
            paymentLm.setPaymentPurpose(lmtPurpose);
        }
        else {
            paymentLm.setPaymentPurpose(purpose);
        }
        paymentLm.setSettlementDate(lm_t.getSettlementDate());
        // Amounts are made non-negative, so a balance of -1500.25 gives 1500.25 on both legs; a
        // null balance leaves both amounts null.
        final BigDecimal lmAmount = (lm_t.getBalance() == null) ? null : lm_t.getBalance().abs();
        paymentLm.setCreditLeg_amount(lmAmount);
        paymentLm.setDebitLeg_amount(lmAmount);

        // If the lm_t account is absent, the credit-leg account id and number stay unset and only
        // a warning is logged.
        final Long accountId = lm_t.getAccountId();
        final Account accLm = accountImdg.getSingleObjectByID(accountId);
        if (accLm == null) {
            log.warn("Account not found: {}", accountId);
        }
        else {
            paymentLm.setCreditLeg_accountId(accLm.getId());
            paymentLm.setCreditLeg_account(accLm.getAccount());
        }

        paymentLm.setCredit_csAccount(null);
        paymentLm.setDebitLeg_accountId(tranAccount.getId());
        paymentLm.setDebitLeg_account(tranAccount.getAccount());
        paymentLm.setDebit_csAccount(null);
        if (TextUtil.isEmpty(currency)) {
            paymentLm.setCreditLeg_currencyCode(CurrencyCode.RUB.getKey());
            paymentLm.setDebitLeg_currencyCode(CurrencyCode.RUB.getKey());
        }
        else {
            paymentLm.setCreditLeg_currencyCode(currency);
            paymentLm.setDebitLeg_currencyCode(currency);
        }
        paymentLm.setTransactionStatus(TransactionStatus.stld.getKey());
        // Must run after setPaymentDate and setSenderId, because the number is built from the
        // payment date and the sender id.
        paymentLm.setDocumentNumber(nextDocumentNumber(lm_t, paymentLm));

        // The credit leg is marked outgoing and the debit leg incoming; the second instruction
        // uses the same pair.
        paymentLm.setCreditLeg_direction(InOutDirection.out.getKey());
        paymentLm.setDebitLeg_direction(InOutDirection.in.getKey());
        paymentLm.setCreditLeg_securityId(lm_t.getSecurityId());
        paymentLm.setDebitLeg_securityId(lm_t.getSecurityId());

        paymentLm.setSessionId(sessionId);


        // In the second instruction the direction is reversed: Sender.One sends and the company of
        // cm_t is the addressee.
        PaymentInstruction paymentCm = new PaymentInstruction();
        paymentCm.setCreated(now);
        paymentCm.setClearingDate(TimeUtil.toLocalDate(now));

        paymentCm.setSenderId(Sender.One.getId());
        paymentCm.setAddresseeId(cm_t.getCompanyId());

        final String symbolCm = this.selectSymbolValue(paymentCm.getAddresseeId(),
                                                       CompanySymbol.BIC);
        if (symbolCm == null) {
            log.warn("CompanySymbols BIC not found for companyId={}",
                     paymentCm.getAddresseeId());
        }
        else {
            paymentCm.setAdresseeBic(symbolCm);
        }

        final Company companyPrcCm = companyImdg.getSingleObjectByID(Sender.Prc.getId());
        if (companyPrcCm == null) {
            log.warn("Company.id={} not found", Sender.Prc.getId());
        }
        else {
            paymentCm.setPayeeBankName(companyPrcCm.getShortName());
            paymentCm.setAddresseeBankName(companyPrcCm.getShortName());
        }

        // Reuses the Sender.One BIC found for the first instruction; if that lookup failed, this
        // sets null.
        paymentCm.setPayeeBic(tranBic);

        // Dates come from lm_t, not cm_t, so both instructions share one settlement date.
        paymentCm.setPaymentDate(TimeUtil.localDateToInstant(lm_t.getSettlementDate()));
        paymentCm.setPaymentPurpose(purpose);
        paymentCm.setSettlementDate(lm_t.getSettlementDate());

        // Recomputed from the same lm_t balance, so the second instruction carries exactly the
        // amount of the first.
        final BigDecimal amountCm = (lm_t.getBalance() == null) ? null : lm_t.getBalance()
                .abs();
        paymentCm.setCreditLeg_amount(amountCm);
        paymentCm.setDebitLeg_amount(amountCm);

        paymentCm.setCreditLeg_accountId(tranAccount.getId());
        paymentCm.setCreditLeg_account(tranAccount.getAccount());

        paymentCm.setCredit_csAccount(null);

        // If the cm_t account is absent, the debit-leg account fields stay unset and nothing is
        // logged.
        final Account accCm = accountImdg.getSingleObjectByID(cm_t.getAccountId());
        if (accCm != null) {
            paymentCm.setDebitLeg_accountId(accCm.getId());
            paymentCm.setDebitLeg_account(accCm.getAccount());
        }

        paymentCm.setDebit_csAccount(null);

        paymentCm.setTransactionStatus(TransactionStatus.stld.getKey());

        // Uses the contract of cm_t and the sender Sender.One, on the same counter as the first
        // instruction. On a fresh instance where both contracts are non-empty, the two numbers end
        // in 1 and 2.
        paymentCm.setDocumentNumber(nextDocumentNumber(cm_t, paymentCm));

        paymentCm.setCreditLeg_direction(InOutDirection.out.getKey());
        paymentCm.setDebitLeg_direction(InOutDirection.in.getKey());
        if (TextUtil.isEmpty(currency)) {
            paymentCm.setCreditLeg_currencyCode(CurrencyCode.RUB.getKey());
            paymentCm.setDebitLeg_currencyCode(CurrencyCode.RUB.getKey());
        }
        else {
            paymentCm.setCreditLeg_currencyCode(currency);
            paymentCm.setDebitLeg_currencyCode(currency);
        }
        paymentCm.setCreditLeg_securityId(lm_t.getSecurityId());
        paymentCm.setDebitLeg_securityId(lm_t.getSecurityId());
        paymentCm.setSessionId(sessionId);
        return new Pair<>(paymentLm, paymentCm);
    }

    /**
     * Returns "" without touching the counter when the contract is empty. Otherwise it returns
     * contract/ddMMyy/senderId/counter: for contract "K1", sender 5 and a fresh counter, that is
     * "K1/" plus the six-digit payment date plus "/5/1".
     */
    protected String nextDocumentNumber(Registry registry, PaymentInstruction paymentInstruction) {
        if (StringUtils.isEmpty(registry.getContract())) {
            return "";
        }
        LocalDate nowD = LocalDate.now();
        // An unsynchronized fast check; only a thread that sees a missing or earlier reset date
        // takes the lock. The day comes from LocalDate.now(), not from the payment date written
        // into the number.
        if (documentNumberResetAt == null || documentNumberResetAt.isBefore(nowD)) {
            // в новый день начинаем нумерацию заново
            synchronized (this) {
                // sync с проверкой на случай нескольких потоков на границе переходу дня
                boolean resetNeeded = documentNumberResetAt == null || documentNumberResetAt.isBefore(nowD);
                long oldNum = documentNumberId.get();
                // Tries to swap the observed value for 0. On failure it re-reads and retries while
                // the value read is 2 or more; it leaves the loop once the swap succeeds or the
                // value read drops below 2.
                if (resetNeeded && oldNum > 0) {
                    do {
                        if (documentNumberId.compareAndSet(oldNum, 0L)) {
                            // удалось сбросить для ноового дня
                            break;
                        }
                        // обновим значение перед следующей попыткой
                        oldNum = documentNumberId.get();
                    } while (oldNum >= 2);
                }
                // The reset date is recorded even when the counter was already 0, so later calls
                // on the same day skip the lock.
                if (resetNeeded) {
                    documentNumberResetAt = nowD;
                }
            }
        }
        // генерация DocumentNumber
        String paymentDate = DATE_FORMATTER_ddMMyy.format(TimeUtil.toLocalDate(paymentInstruction
                                                                                       .getPaymentDate()));
        // The counter is incremented after any reset, so the first document of a day gets 1.
        String num = String.format("%s/%s/%s/%s",
                                   registry.getContract(),
                                   paymentDate,
                                   paymentInstruction.getSenderId(),
                                   documentNumberId.incrementAndGet()
        );
        return num;
    }

    /**
     * Поиск нужного значения символа в кеше.
     * Использовать для получения значений BIC, CODE и т.п.
     *
     * @param companyId     код компании компании
     * @param companySymbol нужный символ из списка enum СompanySymbol
     *
     * @return нужное значение из списка символов компании, иначе null
     */
    protected String selectSymbolValue(Long companyId,
                                       CompanySymbol companySymbol) {
        // A null company id returns null without querying the map.
        if (companyId == null) {
            return null;
        }
        // Matches on both the company id and the symbol key; if several entries match, the Imdg
        // decides which one comes first.
        final CompanySymbols cSymbol = companySymbolsImdg.getFirstObjectByFieldValues(
                Map.of("companyId", companyId,
                       "companySymbol", companySymbol.getKey()));
        return (cSymbol == null) ? null : cSymbol.getCompanySymbolValue();
    }

    /**
     * Получить счет по его признакам.
     * При отсутствии возвращает null.
     */
    protected Account selectAccount(Long companyId, AccountType accountType, Status accountStatus,
                                    Allowed processingSign) {
        if (companyId == null) {
            return null;
        }
        Account account = accountImdg.getFirstObjectByFieldValues(
                Map.of("companyId", companyId,
                       "accountType", accountType.getKey(),
                       "status", accountStatus.getKey(),
                       "processingSign", processingSign.getKey()));
        if (account == null) {
            log.trace("Account not found by: companyId={} accountType={} accountStatus={} processingSign={}",
                      companyId,
                      accountType.getKey(),
                      accountStatus.getKey(),
                      processingSign.getKey());
        }
        else {
            log.trace("Found Account.id={} by: companyId={} accountType={} accountStatus={} processingSign={}",
                      account.getId(),
                      companyId,
                      accountType.getKey(),
                      accountStatus.getKey(),
                      processingSign.getKey());
        }
        return account;
    }

}
