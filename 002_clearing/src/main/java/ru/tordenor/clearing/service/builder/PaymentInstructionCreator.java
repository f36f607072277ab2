package ru.tordenor.clearing.service.builder;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.company.CompanySymbols;
import ru.zennonia.classes.statics.data.execution.ExecutionDeposit;
import ru.zennonia.classes.statics.data.liabilities.LiabilitiesClaimsAssets;
import ru.zennonia.classes.statics.data.liabilities.LiabilitiesClaimsMoney;
import ru.zennonia.classes.statics.data.payment.PaymentInstruction;
import ru.tordenor.platform.enumeration.AccountType;
import ru.tordenor.platform.enumeration.Allowed;
import ru.tordenor.platform.enumeration.ClearingCategory;
import ru.tordenor.platform.enumeration.CompanySymbol;
import ru.tordenor.platform.enumeration.Status;
import ru.tordenor.platform.enumeration.TransactionStatus;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgId;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.utils.number.BigDecimalUtil;
import ru.tordenor.platform.utils.time.TimeUtil;

/**
 * Builds PaymentInstruction records from LiabilitiesClaimsAssets according to the clearing category.
 */
@Service
public class PaymentInstructionCreator {
    protected static final Long SPVB_ID = 1L;
    protected static final Long PRC_ID = 2L;
    /**
     * Formats the payment date as six digits (day, month, two-digit year) for the middle part of
     * the document number.
     */
    private static final DateTimeFormatter DATE_FORMATTER_ddMMyy = DateTimeFormatter.ofPattern("ddMMyy");
    private final Logger log = LoggerFactory.getLogger(getClass());
    /**
     * Supplies the id of each new PaymentInstruction; one id is taken per record before any field
     * lookups run.
     */
    protected final ImdgId idGenerator;
    protected final Imdg<LiabilitiesClaimsAssets> liabilitiesClaimsAssetsImdg;
    protected final Imdg<CompanySymbols> companySymbolsImdg;
    protected final Imdg<Company> companyImdg;
    protected final Imdg<Account> accountImdg;
    /**
     * Target of insert and update for built records, and the map searched by
     * searchExistPaymentInstructionsFirstI.
     */
    protected final Imdg<PaymentInstruction> paymentInstructionImdg;
    protected final Imdg<LiabilitiesClaimsMoney> liabilitiesClaimsMoneyImdg;
    protected final Imdg<ExecutionDeposit> executionDepositImdg;
    /**
     * Per-day counter for the last part of document numbers; incremented once per record in
     * nextDocumentNumber and set back to zero when the day changes.
     */
    protected AtomicLong documentNumberId = new AtomicLong(0L);
    /**
     * Day on which documentNumberId was last reset; null until the first document number is
     * produced, which forces a reset on that first call.
     */
    protected LocalDate documentNumberResetAt;

    @Autowired
    public PaymentInstructionCreator(ImdgProvider imdgProvider) {
        liabilitiesClaimsAssetsImdg = imdgProvider.getImdg("Map_LiabilitiesClaimsAssets", LiabilitiesClaimsAssets.class);
        companySymbolsImdg = imdgProvider.getImdg("Map_CompanySymbols", CompanySymbols.class);
        companyImdg = imdgProvider.getImdg("Map_Company", Company.class);
        accountImdg = imdgProvider.getImdg("Map_Account", Account.class);
        paymentInstructionImdg = imdgProvider.getImdg("Map_PaymentInstruction", PaymentInstruction.class);
        liabilitiesClaimsMoneyImdg = imdgProvider.getImdg("Map_LiabilitiesClaimsMoney", LiabilitiesClaimsMoney.class);
        executionDepositImdg = imdgProvider.getImdg("Map_ExecutionDeposit", ExecutionDeposit.class);
        idGenerator = imdgProvider.getImdgIdGenerator();
    }

    /**
     * Создание PaymentInstruction по правилам формирования полей в зависиомости от категории клиринга
     * PaymentInstructions save to Imdg.
     *
     * @param executionDeposit        not used
     * @param liabilitiesClaimsAssets template to create PaymentInstruction
     * @param clearingCategory        I/V/B
     * @return list of created payment instructions
     */
    public List<PaymentInstruction> createAndSavePaymentInstructions(ExecutionDeposit executionDeposit,
                                                                     LiabilitiesClaimsAssets liabilitiesClaimsAssets,
                                                                     Collection<ClearingCategory> clearingCategory) {
        // All records are built first and then inserted in list order; an empty list, from a
        // settlement date other than today or from category V alone, inserts nothing and is
        // returned empty.
        List<PaymentInstruction> newPaymentInstructions =
                createPaymentInstructions(executionDeposit, liabilitiesClaimsAssets, clearingCategory);
        log.trace("Created {} PaymentInstruction by LiabilitiesClaimsAssets[{}], category {}. Do save in IMDG.",
                newPaymentInstructions.size(), liabilitiesClaimsAssets.getId(), clearingCategory);
        // Each record is inserted on its own, so an exception from insert stops the loop and
        // leaves the later records of the list uninserted.
        for (PaymentInstruction instruction : newPaymentInstructions) {
            paymentInstructionImdg.insert(instruction);
        }
        return newPaymentInstructions;
    }

    /**
     * Добавление или изменение полей PaymentInstruction для категории I.
     * Изменяет поля в объекте, в IMDG не сохраняет.
     */
    protected void updateOrNewFieldPaymentInstructionsFirstI(PaymentInstruction paymentInstruction, LiabilitiesClaimsAssets liabilitiesClaimsAssets,
                                                             Instant now) {
        paymentInstruction.setClearingDate(TimeUtil.toLocalDate(now));
        paymentInstruction.setSenderId(liabilitiesClaimsAssets.getCompanyId());
        paymentInstruction.setAddresseeId(SPVB_ID);
        // Справочник счетов Company
        String addresseeSymbol = selectSymbolValue(paymentInstruction.getAddresseeId(), CompanySymbol.BIC);
        // A missing BIC is only logged; on a refill the setter is skipped, so the previous
        // adresseeBic is kept.
        if (addresseeSymbol == null) {
            log.warn("CompanySymbols BIC not found for companyId={}", paymentInstruction.getAddresseeId());
        } else {
            paymentInstruction.setAdresseeBic(addresseeSymbol);
        }
        // The PRC_ID company short name is used for both payee and addressee bank names; if that
        // company is missing, both are set to null.
        Company companyPRC = companyImdg.getSingleObjectByID(PRC_ID);
        String companyPRCName = null;
        if (companyPRC == null) {
            log.warn("Company.id={} not found", PRC_ID);
        } else {
            companyPRCName = companyPRC.getShortName();
        }
        paymentInstruction.setPayeeBankName(companyPRCName);
        // Unlike the addressee BIC, a missing PRC_ID BIC is written as null without a warning.
        String symbolPRC = selectSymbolValue(PRC_ID, CompanySymbol.BIC);
        paymentInstruction.setPayeeBic(symbolPRC);
        paymentInstruction.setAddresseeBankName(companyPRCName);
        // LocalDate vs. Instant
        paymentInstruction.setPaymentDate(TimeUtil.localDateToInstant(liabilitiesClaimsAssets.getSettlementDate()));
        // The same purpose text is one of the four search keys in
        // searchExistPaymentInstructionsFirstI, so changing paymentPurpose changes which existing
        // records are found.
        paymentInstruction.setPaymentPurpose(paymentPurpose(liabilitiesClaimsAssets.getContract()));
        paymentInstruction.setSettlementDate(liabilitiesClaimsAssets.getSettlementDate());
        // Amount
        BigDecimal amount = liabilitiesClaimsAssets.getLiabilitiesQuantity() == null ? null
                : liabilitiesClaimsAssets.getLiabilitiesQuantity().abs();
        // Both legs carry the absolute liabilities quantity, e.g. -150.00 becomes 150.00; a null
        // quantity leaves both amounts null.
        paymentInstruction.setCreditLeg_amount(amount);
        paymentInstruction.setDebitLeg_amount(amount);
        // CreditLeg по клиенту
        paymentInstruction.setCreditLeg_accountId(liabilitiesClaimsAssets.getAccountId());
        // The credit leg is the client's own account taken from the source record.
        paymentInstruction.setCredit_csAccount(null);
        // The account number is copied only when the id resolves; otherwise it keeps any previous
        // value, which matters when an existing record is refilled.
        Account creditAccount = accountImdg.getSingleObjectByID(paymentInstruction.getCreditLeg_accountId());
        if (creditAccount != null) {
            paymentInstruction.setCreditLeg_account(creditAccount.getAccount());
        }
        // По контрагенту
        Account debitAccount = selectAccount(paymentInstruction.getAddresseeId(), AccountType.Tran, Status.Active, Allowed.ALLOWED);
        if (debitAccount != null) {
            paymentInstruction.setDebitLeg_accountId(debitAccount.getId());
            paymentInstruction.setDebitLeg_account(debitAccount.getAccount());
        }
        paymentInstruction.setDebit_csAccount(null);
        paymentInstruction.setCreditLeg_currencyCode(liabilitiesClaimsAssets.getCurrency());
        paymentInstruction.setDebitLeg_currencyCode(liabilitiesClaimsAssets.getCurrency());
        // Every record built here gets the stld transaction status key.
        paymentInstruction.setTransactionStatus(TransactionStatus.stld.getKey());
    }

    /**
     * Создание PaymentInstruction по правилам формирования полей в зависиомости от категории клиринга
     * PaymentInstructions not saved in Imdg.
     *
     * @param executionDeposit        not used
     * @param liabilitiesClaimsAssets template to create PaymentInstruction
     * @param clearingCategory        I/V/B
     * @return list created of payment instructions
     */
    protected List<PaymentInstruction> createPaymentInstructions(ExecutionDeposit executionDeposit,
                                                                 LiabilitiesClaimsAssets liabilitiesClaimsAssets,
                                                                 Collection<ClearingCategory> clearingCategory) {
        // Returns an empty list rather than null, so callers can iterate without a check, though
        // both updateField methods need at least one element.
        List<PaymentInstruction> newPaymentInstructions = new ArrayList<>();
        Instant now = Instant.now();
        // today comes from the system default zone clock and gates the whole method, while now
        // stamps created and clearing date.
        LocalDate today = LocalDate.now();
        // Only records settling today produce instructions; e.g. a settlement date of tomorrow
        // returns the empty list and uses no ids or document numbers.
        if (!today.equals(liabilitiesClaimsAssets.getSettlementDate())) {
            log.debug("For liabilitiesClaimsAssets.SettlementDate={} is not today.",
                    liabilitiesClaimsAssets.getSettlementDate());
            return newPaymentInstructions;
        }
        if (clearingCategory.contains(ClearingCategory.I)) {
            // Записей 1
            log.debug("By liabilitiesClaimsAssets[{}] create for category I 1 PaymentInstruction record",
                    liabilitiesClaimsAssets.getId());
            PaymentInstruction paymentInstruction = new PaymentInstruction();
            // created is set only at creation; updatePaymentInstructionsFirstI sets updated
            // instead.
            paymentInstruction.setId(idGenerator.nextId());
            paymentInstruction.setCreated(now);
            paymentInstruction.setClearingDate(TimeUtil.toLocalDate(now)); // LocalDate vs. Instant
            updateOrNewFieldPaymentInstructionsFirstI(paymentInstruction, liabilitiesClaimsAssets, now);
            // The document number is generated after the field fill because it reads the payment
            // date and sender id set there.
            paymentInstruction.setDocumentNumber(nextDocumentNumber(liabilitiesClaimsAssets, paymentInstruction));
            newPaymentInstructions.add(paymentInstruction);
        } else {
            // Category V only logs; with V alone the list stays empty.
            if (clearingCategory.contains(ClearingCategory.V)) {
                // Записей 0, не создаем
                log.debug("By liabilitiesClaimsAssets[{}] create for category V 0 PaymentInstruction record - ignore",
                        liabilitiesClaimsAssets.getId());
            }
            // Category B yields two records, both with the absolute claims quantity as amount and
            // a purpose built directly from the contract.
            if (clearingCategory.contains(ClearingCategory.B)) {
                // Записей 2
                log.debug("By liabilitiesClaimsAssets[{}] create for category B 2 PaymentInstruction record",
                        liabilitiesClaimsAssets.getId());
                // Сначала первая запись PaymentInstruction
                PaymentInstruction firstPayment = new PaymentInstruction();
                firstPayment.setId(idGenerator.nextId());
                firstPayment.setCreated(now);
                firstPayment.setClearingDate(TimeUtil.toLocalDate(now));
                // The first record runs from the SPVB_ID company to the client company.
                firstPayment.setSenderId(SPVB_ID);
                firstPayment.setAddresseeId(liabilitiesClaimsAssets.getCompanyId());
                // Справочник счетов Company
                String addresseeSymbol = selectSymbolValue(firstPayment.getAddresseeId(), CompanySymbol.BIC);
                if (addresseeSymbol == null) {
                    log.warn("CompanySymbols BIC not found for companyId={}", firstPayment.getAddresseeId());
                } else {
                    firstPayment.setAdresseeBic(addresseeSymbol);
                }
                Company companyPRC = companyImdg.getSingleObjectByID(PRC_ID);
                String companyPRCName = null;
                if (companyPRC == null) {
                    log.warn("Company.id={} not found", PRC_ID);
                } else {
                    companyPRCName = companyPRC.getShortName();
                }
                firstPayment.setPayeeBankName(companyPRCName);
                String symbolPRC = selectSymbolValue(PRC_ID, CompanySymbol.BIC);
                firstPayment.setPayeeBic(symbolPRC);
                firstPayment.setAddresseeBankName(companyPRCName);
                // LocalDate vs. Instant
                firstPayment.setPaymentDate(TimeUtil.localDateToInstant(liabilitiesClaimsAssets.getSettlementDate()));
                firstPayment.setPaymentPurpose("Размещение депозита " + liabilitiesClaimsAssets.getContract());
                firstPayment.setSettlementDate(liabilitiesClaimsAssets.getSettlementDate());
                // Amount
                BigDecimal amount = liabilitiesClaimsAssets.getClaimsQuantity() == null ? null
                        : liabilitiesClaimsAssets.getClaimsQuantity().abs();
                firstPayment.setCreditLeg_amount(amount);
                firstPayment.setDebitLeg_amount(amount);
                // CreditLeg по отправителю
                Account anotherAcc = selectAccount(firstPayment.getSenderId(), AccountType.Tran, Status.Active, Allowed.ALLOWED);
                if (anotherAcc == null) {
                    log.warn("Account not found: companyId = {} AND accountType={} AND accountStatus={} AND processingSign={}",
                            firstPayment.getSenderId(),  AccountType.Tran, Status.Active, Allowed.ALLOWED);
                } else {
                    firstPayment.setCreditLeg_accountId(anotherAcc.getId());
                }
                firstPayment.setCredit_csAccount(null);
                // The account number is read back through whatever credit account id was chosen
                // above.
                Account creditAccount = accountImdg.getSingleObjectByID(firstPayment.getCreditLeg_accountId());
                if (creditAccount != null) {
                    firstPayment.setCreditLeg_account(creditAccount.getAccount());
                }
                Account debitAccount = accountImdg.getSingleObjectByID(liabilitiesClaimsAssets.getAccountId());
                if (debitAccount != null) {
                    firstPayment.setDebitLeg_accountId(debitAccount.getId());
                    firstPayment.setDebitLeg_account(debitAccount.getAccount());
                }
                firstPayment.setDebit_csAccount(null);
                firstPayment.setCreditLeg_currencyCode(liabilitiesClaimsAssets.getCurrency());
                firstPayment.setDebitLeg_currencyCode(liabilitiesClaimsAssets.getCurrency());
                firstPayment.setTransactionStatus(TransactionStatus.stld.getKey());
                // Each of the two records draws its own document number, so they differ in the
                // counter part and in sender id.
                firstPayment.setDocumentNumber(nextDocumentNumber(liabilitiesClaimsAssets, firstPayment));
                newPaymentInstructions.add(firstPayment);
                // Затем вторая запись PaymentInstruction
                PaymentInstruction secondPayment = new PaymentInstruction();
                secondPayment.setId(idGenerator.nextId());
                secondPayment.setCreated(now);
                secondPayment.setClearingDate(TimeUtil.toLocalDate(now));
                secondPayment.setSenderId(liabilitiesClaimsAssets.getCompanyId());
                secondPayment.setAddresseeId(liabilitiesClaimsAssets.getCompanyId());
                String secondAddresseeSymbol = selectSymbolValue(secondPayment.getAddresseeId(), CompanySymbol.BIC);
                if (secondAddresseeSymbol == null) {
                    log.warn("CompanySymbols BIC not found for companyId={}", secondPayment.getAddresseeId());
                } else {
                    secondPayment.setAdresseeBic(secondAddresseeSymbol);
                }
                Company secondCompanyPRC = companyImdg.getSingleObjectByID(PRC_ID);
                String secondCompanyPRCName = null;
                if (secondCompanyPRC == null) {
                    log.warn("Company.id={} not found", PRC_ID);
                } else {
                    secondCompanyPRCName = secondCompanyPRC.getShortName();
                }
                secondPayment.setPayeeBankName(secondCompanyPRCName);
                String secondSymbolPRC = selectSymbolValue(PRC_ID, CompanySymbol.BIC);
                secondPayment.setPayeeBic(secondSymbolPRC);
                secondPayment.setAddresseeBankName(secondCompanyPRCName);
                // LocalDate vs. Instant
                secondPayment.setPaymentDate(TimeUtil.localDateToInstant(liabilitiesClaimsAssets.getSettlementDate()));
                secondPayment.setPaymentPurpose("Размещение депозита " + liabilitiesClaimsAssets.getContract());
                secondPayment.setSettlementDate(liabilitiesClaimsAssets.getSettlementDate());
                // Amount
                BigDecimal secondAmount = liabilitiesClaimsAssets.getClaimsQuantity() == null ? null
                        : liabilitiesClaimsAssets.getClaimsQuantity().abs();
                secondPayment.setCreditLeg_amount(secondAmount);
                secondPayment.setDebitLeg_amount(secondAmount);
                // CreditLeg по клиенту
                Long accountId = liabilitiesClaimsAssets.getAccountId();
                Account secondCreditAccount = accountImdg.getSingleObjectByID(accountId);
                if (secondCreditAccount == null) {
                    log.warn("Account not found: {}", accountId);
                } else {
                    secondPayment.setCreditLeg_accountId(secondCreditAccount.getId());
                    secondPayment.setCreditLeg_account(secondCreditAccount.getAccount());
                }
                secondPayment.setCredit_csAccount(null);
                // The debit leg is the client company's active, allowed Corr account, not the Tran
                // account used for the other legs.
                Account secondDebitAccount =
                        selectAccount(secondPayment.getAddresseeId(), AccountType.Corr, Status.Active, Allowed.ALLOWED);
                if (secondDebitAccount != null) {
                    secondPayment.setDebitLeg_accountId(secondDebitAccount.getId());
                    secondPayment.setDebitLeg_account(secondDebitAccount.getAccount());
                }
                secondPayment.setDebit_csAccount(null);
                secondPayment.setCreditLeg_currencyCode(liabilitiesClaimsAssets.getCurrency());
                secondPayment.setDebitLeg_currencyCode(liabilitiesClaimsAssets.getCurrency());
                secondPayment.setTransactionStatus(TransactionStatus.stld.getKey());
                secondPayment.setDocumentNumber(nextDocumentNumber(liabilitiesClaimsAssets, secondPayment));
                // Added after firstPayment, so it is the last element and is the one
                // updateFieldLiabilitiesClaimsAssetsByPayment links to.
                newPaymentInstructions.add(secondPayment);
            }
        }
        return newPaymentInstructions;
    }

    protected String paymentPurpose(String contract) {
        return "Размещение депозита " + (contract == null ? "" : contract);
    }

    public PaymentInstruction searchExistPaymentInstructionsFirstI(LiabilitiesClaimsAssets lca) {
        Map<String, Comparable<?>> criteria = new HashMap<>();
        criteria.put("creditLeg_accountId", lca.getAccountId());
        criteria.put("senderId", lca.getCompanyId());
        criteria.put("paymentPurpose", paymentPurpose(lca.getContract()));
        criteria.put("settlementDate", lca.getSettlementDate());
        // If several records match, only the first one the map returns is used.
        PaymentInstruction paymentInstruction = paymentInstructionImdg.getFirstObjectByFieldValues(criteria);
        return paymentInstruction;
    }

    /**
     * Update fields of paymentInstruction by liabilitiesClaimsAssets.
     *
     * @param paymentInstruction      existing payment to update
     * @param liabilitiesClaimsAssets with new field values to update payment
     * @param clearingCategory        only for I cat
     */
    public void updatePaymentInstructionsFirstI(PaymentInstruction paymentInstruction,
                                                LiabilitiesClaimsAssets liabilitiesClaimsAssets,
                                                ClearingCategory clearingCategory) {
        // One Instant feeds both updated and the refill, so they carry the same moment.
        Instant now = Instant.now();
        LocalDate today = TimeUtil.toLocalDate(now);
        // A settlement date other than today returns silently before the category check, so a
        // wrong category is only rejected for records settling today.
        if (!today.equals(liabilitiesClaimsAssets.getSettlementDate())) {
            log.debug("For liabilitiesClaimsAssets.SettlementDate={} is not today.",
                    liabilitiesClaimsAssets.getSettlementDate());
            return;
        }
        log.debug("By liabilitiesClaimsAssets[{}] update for category I 1 PaymentInstruction {} record",
                liabilitiesClaimsAssets.getId(), paymentInstruction.getId());
        if (!ClearingCategory.I.equals(clearingCategory)) {
            throw new IllegalArgumentException("Clearing category is not I. Method not implemented for " + clearingCategory);
        }
        paymentInstruction.setUpdated(now);
        updateOrNewFieldPaymentInstructionsFirstI(paymentInstruction, liabilitiesClaimsAssets, now);
        paymentInstructionImdg.update(paymentInstruction);
        log.trace("PaymentInstruction {} was updated", paymentInstruction.getId());
    }

    /**
     * DocumentNumber payment.
     * <p>
     * Reset every day.
     *
     * @return new document number
     */
    protected String nextDocumentNumber(LiabilitiesClaimsAssets liabilitiesClaimsAssets,
                                        PaymentInstruction paymentInstruction) {
        // The counter's day boundary follows the system default zone through LocalDate.now().
        LocalDate nowD = LocalDate.now();
        // Double-checked reset: the unlocked test keeps the same-day path free of the lock, and
        // the second test inside the lock stops two threads that both saw an old day from
        // resetting twice.
        if (documentNumberResetAt == null || documentNumberResetAt.isBefore(nowD)) {
            synchronized (this) {
                if (documentNumberResetAt == null || documentNumberResetAt.isBefore(nowD)) {
                    // The counter is moved to zero with compareAndSet; if another thread changed
                    // it in between, the new value is re-read and the swap retried while that
                    // value is at least 2.
                    long oldNum = documentNumberId.get();
                    if (oldNum > 0L) {
                        do {
                            if (documentNumberId.compareAndSet(oldNum, 0L)) {
                                break;
                            }
                            oldNum = documentNumberId.get();
                        } while (oldNum >= 2L);
                    }
                    // Recording the day after the reset lets later calls on the same day skip the
                    // lock.
                    documentNumberResetAt = nowD;
                }
            }
        }
        // The payment date is turned back into a LocalDate and formatted as ddMMyy.
        String paymentDate = DATE_FORMATTER_ddMMyy.format(TimeUtil.toLocalDate(paymentInstruction.getPaymentDate()));
        // The number is contract/date/sender/counter; e.g. contract K-7, sender 5 and a counter at
        // 2 give K-7, the six date digits, 5 and 3 joined by slashes. A null contract or sender
        // prints as null through %s.
        String num = String.format("%s/%s/%s/%s", liabilitiesClaimsAssets.getContract(), paymentDate,
                paymentInstruction.getSenderId(), documentNumberId.incrementAndGet());
        return num;
    }

    /**
     * Select value of company symbol.
     *
     * @param companyId fo select symbol
     * @param symbol    to select
     * @return symbol value or null if not found
     */
    protected String selectSymbolValue(Long companyId, CompanySymbol symbol) {
        // A null company id returns null without a query; Map.of rejects null values, so this
        // check must stay before the lookup.
        if (companyId == null) {
            return null;
        }
        // Matches on company id and the symbol key; when several rows match, the first returned
        // wins.
        CompanySymbols cSymbol =
                companySymbolsImdg.getFirstObjectByFieldValues(Map.of("companyId", companyId, "companySymbol",
                        symbol.getKey()));
        if (cSymbol == null) {
            return null;
        }
        // Returns only the symbol's value text, or null when no row matched.
        return cSymbol.getCompanySymbolValue();
    }

    /**
     * Select account.
     *
     * @param companyId      to select account
     * @param accountType    value of AccountType
     * @param accountStatus  value of AccountStatus
     * @param processingSign value of ProcessingSign
     * @return account or null if not found
     */
    protected Account selectAccount(Long companyId, AccountType accountType, Status accountStatus,
                                    Allowed processingSign) {
        // A null company id returns null without a query, as Map.of below would reject it.
        if (companyId == null) {
            return null;
        }
        // All four criteria must match, each compared by its enum key; the first matching account
        // is returned.
        Account account = accountImdg.getFirstObjectByFieldValues(Map.of("companyId", companyId,
                "accountType", accountType.getKey(), "status", accountStatus.getKey(), "processingSign",
                processingSign.getKey()));
        if (account == null) {
            log.trace("Account not found by: companyId={} accountType={} accountStatus={} processingSign={}",
                    companyId, accountType.getKey(), accountStatus.getKey(), processingSign.getKey());
        } else {
            log.trace("Found Account.id={} by: companyId={} accountType={} accountStatus={} processingSign={}",
                    account.getId(), companyId, accountType.getKey(), accountStatus.getKey(), processingSign.getKey());
        }
        return account;
    }

    /**
     * Update LiabilitiesClaimsAssets.PaymentId := PaymentInstruction.Id by the last PaymentInstruction.
     * <p>
     * Parameters liabilitiesClaimsMoney and clearingCategory are not used.
     *
     * @param liabilitiesClaimsAssets tu update for
     * @param liabilitiesClaimsMoney by deal
     * @param paymentInstructions created
     * @param clearingCategory   of LiabilitiesClaimsAssets
     */
    public void updateFieldLiabilitiesClaimsAssetsByPayment(LiabilitiesClaimsAssets liabilitiesClaimsAssets,
                                                            LiabilitiesClaimsMoney liabilitiesClaimsMoney,
                                                            List<PaymentInstruction> paymentInstructions,
                                                            Collection<ClearingCategory> clearingCategory) {
        // Links the source record to the last instruction: the only one for category I, the second
        // for category B. An empty list throws IndexOutOfBoundsException, so the empty result for
        // V or a non-today date must not be passed.
        PaymentInstruction paymentInstruction = paymentInstructions.get(paymentInstructions.size()-1);
        // Changes only the object in memory; saving it is left to the caller.
        liabilitiesClaimsAssets.setPaymentId(paymentInstruction.getId());
        liabilitiesClaimsAssets.setUpdated(Instant.now());
    }

    /**
     * Обновляет поля LiabilitiesClaimsMoney по платежу.
     *
     * @param liabilitiesClaimsMoney LiabilitiesClaimsMoney для обновления
     * @param isFirstLeg             true если это запись для LiabilitiesClaimsMoney.CreditLeg
     * @param paymentInstructions    список созданных инструкций по платежам
     * @param clearingCategory       категории клиринга из LiabilitiesClaimsMoney
     * @return true if modified, false otherwise if not needed
     */
    public boolean updateFieldLiabilitiesClaimsMoneyByPayment(LiabilitiesClaimsMoney liabilitiesClaimsMoney,
                                                              boolean isFirstLeg,
                                                              List<PaymentInstruction> paymentInstructions,
                                                              Collection<ClearingCategory> clearingCategory) {
        boolean isSecondLeg = !isFirstLeg;
        boolean modified = false;
        // Uses only the first instruction, which for category B is firstPayment; an empty list
        // throws NoSuchElementException.
        PaymentInstruction paymentInstruction = paymentInstructions.iterator().next();
        if (clearingCategory.contains(ClearingCategory.I)
                || clearingCategory.contains(ClearingCategory.V)) {
            if (isFirstLeg) {
                BigDecimal amount = BigDecimalUtil.safeBD(liabilitiesClaimsMoney.getLiabilitiesAmount())
                        .subtract(BigDecimalUtil.safeBD(paymentInstruction.getCreditLeg_amount()));
                liabilitiesClaimsMoney.setLiabilitiesAmount(amount);
                modified = true;
            }
        }
        if (clearingCategory.contains(ClearingCategory.B)) {
            // For B the first instruction's debit amount is subtracted from claimsAmount; both B
            // records carry the same amount.
            if (isFirstLeg) {
                BigDecimal amount = BigDecimalUtil.safeBD(liabilitiesClaimsMoney.getClaimsAmount())
                        .subtract(BigDecimalUtil.safeBD(paymentInstruction.getDebitLeg_amount()));
                liabilitiesClaimsMoney.setClaimsAmount(amount);
                modified = true;
            }
        }
        // updated is touched only when an amount changed; a second-leg call changes nothing and
        // returns false.
        if (modified) {
            liabilitiesClaimsMoney.setUpdated(Instant.now());
        }
        log.debug("updateFieldLiabilitiesClaimsMoneyByPayment: isFirstLeg={}, isSecondLeg={}, modified={}, LiabilitiesClaimsMoney.id={}",
                isFirstLeg, isSecondLeg, modified, liabilitiesClaimsMoney.getId());
        return modified;
    }
}
