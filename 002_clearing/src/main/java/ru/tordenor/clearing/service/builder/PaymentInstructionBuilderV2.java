package ru.tordenor.clearing.service.builder;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.company.ClearingMemberCategory;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.company.CompanyRoleSet;
import ru.zennonia.classes.statics.data.company.CompanySymbols;
import ru.zennonia.classes.statics.data.payment.PaymentInstruction;
import ru.zennonia.classes.statics.data.registry.Registry;
import ru.tordenor.platform.enumeration.ClearingCategory;
import ru.tordenor.platform.enumeration.CompanyRole;
import ru.tordenor.platform.enumeration.CompanySymbol;
import ru.tordenor.platform.enumeration.CurrencyCode;
import ru.tordenor.platform.enumeration.InOutDirection;
import ru.tordenor.platform.enumeration.RegistryTradingParams;
import ru.tordenor.platform.enumeration.Sender;
import ru.tordenor.platform.enumeration.SpecifFlag;
import ru.tordenor.platform.enumeration.TransactionStatus;
import ru.tordenor.platform.enumeration.WorkflowStatus;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.imdg.api.predicate.specific.RegistryCodeSqlBuilder;
import ru.tordenor.platform.utils.enumeration.IEnumKey;
import ru.tordenor.platform.utils.text.TextUtil;
import ru.tordenor.platform.utils.time.TimeUtil;

/**
 * Строитель платежных инструкций для операций рассчетов Клиринг/Доплаты
 * <p>
 * - выставляет признак SpecifFlag.CS_BLKD в поле purpose платежной инструкции,
 * если выполнены условия:
 * <li>контрпартиия имеет статус ДОЕП,
 * <li>категория контрпартии является «И» или «В»,
 * <li>контрпартия является обслуживающей организацией, с которой у аккаунта есть открытый счет «АМ_Т»
 * <p>
 * Предварительно задать а.м.Т - checkBLKD
 *
 */

@SuppressWarnings("nls")
public class PaymentInstructionBuilderV2 {

    private static final Logger log = LoggerFactory.getLogger(PaymentInstructionBuilderV2.class);

    /**
     * Supplies the settlement date, the contract used in the document number and the security id
     * for both legs.
     */
    private Registry registry;

    //
    // провайдер — спецефичный для создания builder-a
    //

    private ImdgProvider imdgProvider;

    /**
     * All five maps are looked up by name once, in the constructor, from the provider passed to
     * builder().
     */
    private Imdg<Company> companyImdg;
    private Imdg<CompanySymbols> companySymbolsImdg;
    private Imdg<Registry> rgsImdg;
    private final Imdg<ClearingMemberCategory> clearingCategoryImdg;
    private final Imdg<CompanyRoleSet> cmpRoleImdg;

    //
    // параметры, позволяющие создать платежную инструкцию
    //

    private Long sessionId;
    /**
     * Copied unchanged into both the credit and the debit leg amount.
     */
    private BigDecimal amount;
    /**
     * The credit leg account becomes the outgoing side and the debit leg account the incoming side
     * of the instruction.
     */
    private Account creditLegAccount, debitLegAccount;
    private String purpose;

    //
    // параметры, позволяющие создать номер - платежного документа
    //

    protected LocalDate documentNumberResetAt;

    /** Натуральное число - основная часть ид документа, увеличивается при генерации каждого номера. */
    protected AtomicLong documentNumberId = new AtomicLong(0L);

    // формат даты ддммгг для docnum
    private final static DateTimeFormatter DATE_FORMATTER_ddMMyy = DateTimeFormatter.ofPattern("ddMMyy"); //$NON-NLS-1$

    /**
     * senderId gives the payee BIC and the third part of the document number; addresseeId gives
     * the addressee BIC and filters the registry search in checkAgent.
     */
    private Long senderId, addresseeId;

    /**
     * Валюта расчетов. Если не задана, используется рубль
     */
    private String currency;

    //
    // промежуточные переменные
    //

    private boolean useCS_BLKD = false;
    /**
     * Set only together with useCS_BLKD; its accountId narrows the registry search in checkAgent.
     */
    private Registry am_b;

    /**
     * Обеспечивает создание builder-а и его конфигурацию.
     *
     */
    public static PaymentInstructionBuilderV2 builder(ImdgProvider imdgProvider) {
        // The constructor is private, so this factory is the only way to get an instance.
        return new PaymentInstructionBuilderV2(imdgProvider);
    }

    private PaymentInstructionBuilderV2(ImdgProvider imdgProvider) {
        this.imdgProvider = imdgProvider;

        this.companyImdg = imdgProvider.getImdg("Map_Company", Company.class);
        this.companySymbolsImdg = imdgProvider.getImdg("Map_CompanySymbols", CompanySymbols.class);
        this.rgsImdg = imdgProvider.getImdg("Map_Registry", Registry.class);

        this.clearingCategoryImdg = imdgProvider.getImdg("Map_ClearingMemberCategory", ClearingMemberCategory.class);
        this.cmpRoleImdg = imdgProvider.getImdg("Map_CompanyRoleSet", CompanyRoleSet.class);

    }

    /**
     * A null registry leaves the flag as it was, so a later checkBLKD(null) does not switch off a
     * check already enabled; a second non-null call replaces am_b.
     */
    public PaymentInstructionBuilderV2 checkBLKD(Registry rgs) {

        if (rgs == null) {
            return this;
        }

        this.useCS_BLKD = true;
        this.am_b = rgs;

        return this;
    }

    public PaymentInstructionBuilderV2 sessionId(Long sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    public PaymentInstructionBuilderV2 registry(Registry registry) {
        this.registry = registry;
        return this;
    }

    public PaymentInstructionBuilderV2 amount(BigDecimal amount) {
        this.amount = amount;
        return this;
    }

    public PaymentInstructionBuilderV2 creditLegAccount(Account account) {
        this.creditLegAccount = account;
        return this;
    }

    public PaymentInstructionBuilderV2 debitLegAccount(Account account) {
        this.debitLegAccount = account;
        return this;
    }

    public PaymentInstructionBuilderV2 purpose(String purpose) {
        this.purpose = purpose;
        return this;
    }

    public PaymentInstructionBuilderV2 sender(Long senderId) {
        this.senderId = senderId;
        return this;
    }

    public PaymentInstructionBuilderV2 addressee(Long addresseeId) {
        this.addresseeId = addresseeId;
        return this;
    }

    public PaymentInstructionBuilderV2 currency(String currency) {
        this.currency = currency;
        return this;
    }

    /**
     * Обратить внимание, builder не проверяет корректность данных
     */
    public PaymentInstruction build() {

        // This instant sets both the creation time and the clearing date; the fallback payment
        // date below calls Instant.now() again, so the two can differ slightly.
        Instant now = Instant.now();
        PaymentInstruction payment = new PaymentInstruction();
        payment.setCreated(now);
        payment.setClearingDate(TimeUtil.toLocalDate(now));

        payment.setSenderId(senderId);
        payment.setAddresseeId(addresseeId);

        // A missing BIC only logs a warning and leaves the addressee BIC unset; build() goes on.
        String tranBic = selectSymbolValue(payment.getAddresseeId(), CompanySymbol.BIC);

        if (tranBic == null) {
            log.warn("CompanySymbols BIC not found for companyId={}", payment.getAddresseeId());
        } else {
            payment.setAdresseeBic(tranBic);
        }

        //
        // условно ПРЦ
        //
        Company companyPRC = companyImdg.getSingleObjectByID(Sender.Prc.getId());

        // The one company found by the Sender.Prc id supplies its short name as both the payee and
        // the addressee bank name.
        if (companyPRC == null) {
            log.warn("Company.id={} not found", Sender.Prc.getId());
        } else {
            payment.setPayeeBankName(companyPRC.getShortName());
            payment.setAddresseeBankName(companyPRC.getShortName());
        }

        String payeeBic = selectSymbolValue(payment.getSenderId(), CompanySymbol.BIC);

        if (payeeBic == null) {
            log.warn("payeeBic by senderId={} not found", payment.getSenderId());
        } else {
            payment.setPayeeBic(payeeBic);
        }

        // The registry's settlement date is also turned into an Instant for the payment date;
        // without it both dates fall back to the current time and local date.
        if (registry.getSettlementDate() != null) {
            payment.setPaymentDate(TimeUtil.localDateToInstant(registry.getSettlementDate()));
            payment.setSettlementDate(registry.getSettlementDate());
        } else {
            payment.setPaymentDate(Instant.now());
            payment.setSettlementDate(LocalDate.now());
        }

        //
        // если видим ситуацию, что BLKD — признак нужно добавить
        //

        if (useCS_BLKD && checkAgent()) {
            // The && short-circuit means checkAgent runs only after checkBLKD received a registry,
            // so am_b is set when it is read. With session 42 the purpose becomes the CS_BLKD key,
            // "_42", a space, then the given purpose.
            payment.setPaymentPurpose(SpecifFlag.CS_BLKD.getKey() + "_" + sessionId + " " + purpose); //$NON-NLS-1$
        } else {
            payment.setPaymentPurpose(purpose);
        }

        payment.setCreditLeg_amount(amount);
        payment.setDebitLeg_amount(amount);

        // Both accounts must be non-null here; the cs account fields are cleared on each leg.
        payment.setCreditLeg_accountId(creditLegAccount.getId());
        payment.setCreditLeg_account(creditLegAccount.getAccount());
        payment.setCredit_csAccount(null);

        payment.setDebitLeg_accountId(debitLegAccount.getId());
        payment.setDebitLeg_account(debitLegAccount.getAccount());
        payment.setDebit_csAccount(null);

        // A null or empty currency gives RUB on both legs; any other value is copied as given.
        if (TextUtil.isEmpty(currency)) {
            payment.setCreditLeg_currencyCode(CurrencyCode.RUB.getKey());
            payment.setDebitLeg_currencyCode(CurrencyCode.RUB.getKey());
        } else {
            payment.setCreditLeg_currencyCode(currency);
            payment.setDebitLeg_currencyCode(currency);
        }

        // Every instruction built here gets the stld transaction status.
        payment.setTransactionStatus(TransactionStatus.stld.getKey());

        //
        // уникальный номер документа
        //

        payment.setDocumentNumber(nextDocumentNumber(registry, payment));

        // Direction matches the account roles: credit leg out, debit leg in.
        payment.setCreditLeg_direction(InOutDirection.out.getKey());
        payment.setDebitLeg_direction(InOutDirection.in.getKey());

        payment.setCreditLeg_securityId(registry.getSecurityId());
        payment.setDebitLeg_securityId(registry.getSecurityId());

        payment.setSessionId(sessionId);

        return payment;
    }

    /**
     * Генерация уникального номера очередной расчетной операции по реестру
     */
    protected String nextDocumentNumber(Registry rgs, PaymentInstruction paymentInstruction) {

        // With no contract the number is an empty string and the counter does not move.
        if (StringUtils.isEmpty(rgs.getContract())) {
            return "";
        }

        // The reset follows the JVM's local date, not the payment date used in the number.
        LocalDate nowD = LocalDate.now();

        // The outer check avoids taking the lock on most calls. The inner check, under the lock,
        // repeats it so that only one thread resets the counter for a new day.
        if (documentNumberResetAt == null || documentNumberResetAt.isBefore(nowD)) {
            synchronized (this) {
                if (documentNumberResetAt == null || documentNumberResetAt.isBefore(nowD)) {
                    // сброс счетчика номеров при наступлении нового дня
                    long oldNum = documentNumberId.get();

                    // compareAndSet tries to put zero in place of the value just read. If another
                    // thread has incremented the counter in between, the loop rereads and tries
                    // again, but only while the reread value is at least 2.
                    if (oldNum > 0) {
                        do {
                            if (documentNumberId.compareAndSet(oldNum, 0L)) {
                                break;
                            }

                            oldNum = documentNumberId.get();

                        } while (oldNum >= 2);
                    }

                    // при следующем вызове в нем будет дата сегодня
                    documentNumberResetAt = nowD;
                }
            }
        }

        // The date part comes from the payment date, that is the registry settlement date when
        // present, formatted as ddMMyy.
        String paymentDate = DATE_FORMATTER_ddMMyy.format(TimeUtil.toLocalDate(paymentInstruction.getPaymentDate()));

        // The counter is incremented before use, so the first number after a reset is 1. With
        // contract "K7", sender 15 and a counter at 3, the result is "K7/<ddMMyy>/15/4".
        String num = String.format("%s/%s/%s/%s", rgs.getContract(), paymentDate, paymentInstruction.getSenderId(), //$NON-NLS-1$
                documentNumberId.incrementAndGet());

        return num;
    }

    /**
     * Значение символа компании заданного типа или null, если не найдено
     */
    protected String selectSymbolValue(Long companyId, CompanySymbol symbol) {

        // A null company id returns null without querying the map.
        if (companyId == null) {
            return null;
        }

        // The match is on both company id and symbol key; with several matching rows the first one
        // returned by the map is used.
        CompanySymbols cSymbol = companySymbolsImdg.getFirstObjectByFieldValues(Map.of("companyId", //$NON-NLS-1$
                companyId, "companySymbol", symbol.getKey())); //$NON-NLS-1$

        if (cSymbol == null) {
            return null;
        }

        // The symbol row's value may itself be null, which build() treats the same as a missing
        // symbol.
        return cSymbol.getCompanySymbolValue();
    }

    /**
     * Проверяет выполнены ли следующие условия:
     * <p>
     * - контрпартиия имеет статус ДОЕП,
     * <p>
     * - категория контрпартии является «И» или «В»,
     * <p>
     * - контрпартия является обслуживающей организацией, с которой у аккаунта есть открытый счет «АМ_Т».
     * <p>
     * все условия — истинны, значит используется признак SpecifFlag.CS_BLKD
     *
     * @return true - выставляем поле SpecifFlag.CS_BLKD, false - поле не изменяем
     */
    private boolean checkAgent() {

        // All four conditions below are joined with AND, so a row must satisfy each of them.
        ImdgPredicateBuilder pb = rgsImdg.predicateBuilder();

        // The rows must share this builder's session and addressee and carry am_b's account id;
        // the SQL part limits them to registry codes built for CM__.
        ImdgPredicate prdct = pb.and(pb.equals("sessionId", sessionId), //$NON-NLS-1$
                pb.sql(RegistryCodeSqlBuilder.getInstance(RegistryTradingParams.CM__).build()),
                pb.equals("companyId", addresseeId), pb.equals("accountId", am_b.getAccountId())); //$NON-NLS-1$ //$NON-NLS-2$

        // An empty result leaves the flag false, so no prefix is added.
        Collection<Registry> claims = rgsImdg.getCollectionObjectsByPredicate(prdct);
        boolean hasCounterPartyInitiator = false;

        for (Registry claim : claims) {
            Long counterPartyId = claim.getCounterPartyId();

            // Each row is checked for both category and ODEP role, and the loop stops at the first
            // counterparty that passes both.
            if (categoryIOrVInitiator(counterPartyId) && companyRoleODEPPresent(counterPartyId)) {
                hasCounterPartyInitiator = true;
                break;
            }
        }

        return hasCounterPartyInitiator;
    }

    /**
     * Является ли категория клирингового участника V или I.
     */
    public boolean categoryIOrVInitiator(Long companyId) {

        // A null companyId or a company without a category row is neither V nor I.
        ClearingMemberCategory category = companyId == null ? null
                : clearingCategoryImdg.getFirstObjectByFieldValues(Map.of("companyId", companyId));

        // The stored category code is mapped to the ClearingCategory enum through its key.
        ClearingCategory ctg = category == null ? null : IEnumKey.getEnumByKey(ClearingCategory.class, category.getClearingMemberCategory());

        return ctg != null && (ctg.equals(ClearingCategory.V) || ctg.equals(ClearingCategory.I));
    }

    /** Находит в IMDG CompanyRoleSet-ы с ролью ODEP и активным статусом по параметру companyId */
    public boolean companyRoleODEPPresent(Long companyId) {
        // The company id and the ODEP and Active keys are formatted into an SQL filter. Any
        // matching role row makes the result true.
        return cmpRoleImdg.getFirstObjectBySQL(
                "companyId = %d and companyRole = '%s' and workflowStatus = '%s'".formatted(companyId,
                        CompanyRole.ODEP.getKey(), WorkflowStatus.Active.getKey())) != null;
    }

}
