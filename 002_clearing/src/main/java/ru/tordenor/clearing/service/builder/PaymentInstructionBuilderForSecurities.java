/*
 * Builds one settled payment instruction. The sender, addressee, leg accounts, amount and purpose
 * are supplied by the caller, while the settlement date, contract and security id come from the
 * Registry set through ls_t. Both legs are always in RUB. Callers chain the fluent setters and
 * then call build(). build() calls nextDocumentNumber, which produces
 * contract/ddMMyy/senderId/counter from a per-instance counter that restarts each new local day.
 * ls_t must be set before build(), because the registry is dereferenced without a check.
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

import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.company.CompanySymbols;
import ru.zennonia.classes.statics.data.payment.PaymentInstruction;
import ru.zennonia.classes.statics.data.registry.Registry;
import ru.tordenor.platform.enumeration.CompanySymbol;
import ru.tordenor.platform.enumeration.CurrencyCode;
import ru.tordenor.platform.enumeration.InOutDirection;
import ru.tordenor.platform.enumeration.TransactionStatus;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.utils.time.TimeUtil;

public class PaymentInstructionBuilderForSecurities {

    private static final Logger    log = LoggerFactory.getLogger(PaymentInstructionBuilderForSecurities.class);
    /**
     * Set through ls_t; read for the settlement date, contract and security id.
     */
    private              Registry      registry;
    private              ImdgProvider  imdgProvider;
    private              Imdg<Company> companyImdg;
    private Imdg<CompanySymbols>         companySymbolsImdg;
    private Long                         sessionId;
    private BigDecimal                   amount;
    private Long                         creditLegAccountId;
    private String                       creditLegAccount;
    private Long                         debitLegAccountId;
    private String                       debitLegAccount;
    private String                       purpose;
    protected LocalDate                  documentNumberResetAt;
    /**
     * Counts numbered documents of this instance; because builder() creates a new instance, it
     * starts at 0 for each builder.
     */
    protected AtomicLong                 documentNumberId                             = new AtomicLong(0L);

    /**
     * Формат даты "ddMMyy" в номере документа.
     */
    private static final DateTimeFormatter DATE_FORMATTER_ddMMyy = DateTimeFormatter.ofPattern("ddMMyy");
    /**
     * Copied into the instruction unchanged; it is also the third part of the document number.
     */
    private Long                           senderId;
    private Long                           addresseeId;

    public static PaymentInstructionBuilderForSecurities builder(ImdgProvider imdgProvider) {
        return new PaymentInstructionBuilderForSecurities(imdgProvider);
    }

    private PaymentInstructionBuilderForSecurities(ImdgProvider imdgProvider) {
        this.imdgProvider = imdgProvider;
        this.companyImdg = imdgProvider.<Company>getImdg("Map_Company", Company.class);
        this.companySymbolsImdg = imdgProvider.<CompanySymbols>getImdg("Map_CompanySymbols",
                                                                       CompanySymbols.class);
    }

    public PaymentInstructionBuilderForSecurities sessionId(final Long sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    public PaymentInstructionBuilderForSecurities ls_t(Registry registry) {
        this.registry = registry;
        return this;
    }

    public PaymentInstructionBuilderForSecurities amount(BigDecimal amount) {
        this.amount = amount;
        return this;
    }

    public PaymentInstructionBuilderForSecurities creditLegAccount(String account) {
        this.creditLegAccount = account;
        return this;
    }

    public PaymentInstructionBuilderForSecurities debitLegAccount(String account) {
        this.debitLegAccount = account;
        return this;
    }

    public PaymentInstructionBuilderForSecurities creditLegAccountId(Long accountId) {
        this.creditLegAccountId = accountId;
        return this;
    }

    public PaymentInstructionBuilderForSecurities debitLegAccountId(Long accountId) {
        this.debitLegAccountId = accountId;
        return this;
    }

    public PaymentInstructionBuilderForSecurities purpose(String purpose) {
        this.purpose = purpose;
        return this;
    }

    public PaymentInstructionBuilderForSecurities sender(Long senderId) {
        this.senderId = senderId;
        return this;
    }

    public PaymentInstructionBuilderForSecurities addressee(Long addresseeId) {
        this.addresseeId = addresseeId;
        return this;
    }

    /**
     * Fills one instruction. Created time and clearing date share a single clock reading, and the
     * document number is set only after the payment date and sender are in place, because
     * nextDocumentNumber formats both.
     */
    public PaymentInstruction build() {
        // Единое время для формирования клиринга
        final Instant now = Instant.now();

        PaymentInstruction payment = new PaymentInstruction();
        payment.setCreated(now);
        payment.setClearingDate(TimeUtil.toLocalDate(now));

        payment.setSenderId(this.senderId);
        payment.setAddresseeId(this.addresseeId);

        // Without a registry settlement date, both dates fall back to the current clock; the
        // payment date takes a fresh Instant.now(), not the shared now.
        if (registry.getSettlementDate() != null) {
            payment.setPaymentDate(TimeUtil.localDateToInstant(registry.getSettlementDate()));
            payment.setSettlementDate(registry.getSettlementDate());
        }
        else {
            payment.setPaymentDate(Instant.now());
            payment.setSettlementDate(LocalDate.now());
        }

        payment.setPaymentPurpose(purpose);
        // The amount is used as given on both legs, with no sign change or rounding; null stays
        // null.
        payment.setCreditLeg_amount(amount);
        payment.setDebitLeg_amount(amount);

        payment.setCreditLeg_accountId(creditLegAccountId);
        payment.setCreditLeg_account(creditLegAccount);
        payment.setCredit_csAccount(null);
        payment.setDebitLeg_accountId(debitLegAccountId);
        payment.setDebitLeg_account(debitLegAccount);
        payment.setDebit_csAccount(null);
        // Currency is always the RUB key, whatever the registry holds.
        payment.setCreditLeg_currencyCode(CurrencyCode.RUB.getKey());
        payment.setDebitLeg_currencyCode(CurrencyCode.RUB.getKey());
        // Every built instruction is given the stld status.
        payment.setTransactionStatus(TransactionStatus.stld.getKey());
        // An empty contract yields an empty document number and leaves the counter unchanged.
        payment.setDocumentNumber(nextDocumentNumber(registry, payment));
        // The credit leg is marked outgoing and the debit leg incoming.
        payment.setCreditLeg_direction(InOutDirection.out.getKey());
        payment.setDebitLeg_direction(InOutDirection.in.getKey());
        // Both legs take the security id of the registry.
        payment.setCreditLeg_securityId(registry.getSecurityId());
        payment.setDebitLeg_securityId(registry.getSecurityId());

        payment.setSessionId(sessionId);
        return payment;
    }

    /**
     * Returns "" for an empty contract without touching the counter. Otherwise it joins the
     * contract, the payment date as ddMMyy, the sender id and the next counter value with "/":
     * contract "C7", sender 12 and a fresh counter give "C7/" plus six date digits plus "/12/1".
     */
    protected String nextDocumentNumber(Registry registry, PaymentInstruction paymentInstruction) {
        if (StringUtils.isEmpty(registry.getContract())) {
            return "";
        }
        LocalDate nowD = LocalDate.now();
        // Only a missing or earlier reset date sends a thread into the lock; the check then
        // repeats inside the lock, so just one thread resets per day.
        if (documentNumberResetAt == null || documentNumberResetAt.isBefore(nowD)) {
            // в новый день начинаем нумерацию заново
            synchronized (this) {
                // sync с проверкой на случай нескольких потоков на границе переходу дня
                boolean resetNeeded = documentNumberResetAt == null || documentNumberResetAt.isBefore(nowD);
                long oldNum = documentNumberId.get();
                // Tries to swap the observed value for 0. After a failed swap it re-reads and
                // retries while the value is 2 or more, so the loop stops on success or once the
                // value drops below 2.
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
                // The date is recorded even when the counter was already 0, so later calls on the
                // same day skip the lock.
                if (resetNeeded) {
                    documentNumberResetAt = nowD;
                }
            }
        }
        // генерация DocumentNumber
        String paymentDate = DATE_FORMATTER_ddMMyy.format(TimeUtil.toLocalDate(paymentInstruction
                                                                                       .getPaymentDate()));
        // incrementAndGet makes the first number after a reset 1, and keeps numbers unique across
        // threads on one instance.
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
        // Matches on the company id and the symbol key together; with several matches, the Imdg
        // decides which one is first.
        final CompanySymbols cSymbol = companySymbolsImdg.getFirstObjectByFieldValues(
                Map.of("companyId", companyId,
                       "companySymbol", companySymbol.getKey()));
        return (cSymbol == null) ? null : cSymbol.getCompanySymbolValue();
    }

}
