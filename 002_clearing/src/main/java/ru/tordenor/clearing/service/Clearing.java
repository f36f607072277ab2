/*
 * Runs one clearing session over execution deposits that have no session id in the data grid. The
 * sorter groups them by clearing category and by company. A first full pass validates each deposit
 * and stores ALLOWED or DENIED, also denying the opposite-side deposit of the same exchange
 * execution. A second pass handles each ALLOWED deposit: it sends a Kafka balance update, blocks
 * until ClearingService reports the matching reply id, finds or creates asset and money liability
 * records for both legs, links them, builds payment instructions and stamps the session id. The
 * last reply id is written from another thread under this object's monitor.
 */
package ru.tordenor.clearing.service;

import java.time.Instant;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.company.ClearingMemberCategory;
import ru.zennonia.classes.statics.data.execution.ExecutionDeposit;
import ru.zennonia.classes.statics.data.liabilities.LiabilitiesClaimsAssets;
import ru.zennonia.classes.statics.data.liabilities.LiabilitiesClaimsMoney;
import ru.zennonia.classes.statics.data.payment.PaymentInstruction;
import ru.tordenor.clearing.error.ClearingErrorInternal;
import ru.tordenor.clearing.platform.messaging.domain.cud.balance.AccountBalanceClearingRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.schedule.LauncherCommandRequest;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.clearing.service.builder.LiabilitiesClaimsAssetsCreator;
import ru.tordenor.clearing.service.builder.LiabilitiesClaimsMoneyCreator;
import ru.tordenor.clearing.service.builder.PaymentInstructionCreator;
import ru.tordenor.clearing.service.order.ExecutionDepositSorter;
import ru.tordenor.platform.enumeration.Allowed;
import ru.tordenor.platform.enumeration.ClearingCategory;
import ru.tordenor.platform.enumeration.Task;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgId;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.log.ExceptionUtils;
import ru.tordenor.platform.utils.validation.IValidator;

/**
 * Keeps per-run state in fields rather than locals. ClearingService starts runs on a single-thread
 * executor, so runs started there never overlap.
 */
@Service
public class Clearing {

    /**
     * Wait limit in milliseconds for each balance reply, because it is added to
     * System.currentTimeMillis: 300,000 ms is five minutes per deposit, during which this thread
     * does nothing else.
     */
    private final static Integer ACC_BALANCE_TIMEOUT = 300_000;

    private final Logger log = LoggerFactory.getLogger(getClass());
    private final Imdg<ExecutionDeposit> executionDepositImdg;
    private final Imdg<LiabilitiesClaimsAssets> liabilitiesClaimsAssetsImdg;
    private final Imdg<LiabilitiesClaimsMoney> liabilitiesClaimsMoneyImdg;
    private final Imdg<ClearingMemberCategory> clearingCategoryImdg;
    private final ExecutionDepositSorter sorter;
    private final BiFunction<ClearingCategory, ExecutionDeposit, IValidator> validation;
    private final PaymentInstructionCreator paymentInstructionCreator;
    private final ImdgId idProvider;
    private final KafkaSender kafka;
    private final LiabilitiesClaimsAssetsCreator lbltsClmsAssetsCreator;
    private final LiabilitiesClaimsMoneyCreator lbltsClmsMoneyCreator;

    /**
     * A new value is taken at the start of each run and written onto every deposit the second pass
     * finishes. The next run's "sessionId = null" query therefore skips those deposits.
     */
    private Long clearingSessionId;

    /**
     * Id of the latest balance-update reply, set through setLastAccBalanceResponseId under this
     * object's lock. The wait loop compares it with the id returned by the send, and it is only
     * read inside that same lock.
     */
    private Long lastAccBalanceResponseId = 0L;
    /**
     * Holds only the opposite-side deposits that updateDenied denied as matches, not the deposits
     * that failed validation themselves. Both passes check it first, and it is emptied at the
     * start of each run.
     */
    private final Set<Long> deniedIds = new HashSet<>();

    /**
     * Takes four grid maps by name and the id generator from the provider. The remaining
     * collaborators are injected as they are.
     */
    @Autowired
    public Clearing(ImdgProvider imdgProvider,
                    ExecutionDepositSorter sorter,
                    PaymentInstructionCreator paymentInstructionCreator,
                    BiFunction<ClearingCategory, ExecutionDeposit, IValidator> validation,
                    @Qualifier("kafkaSender") KafkaSender kafka,
                    LiabilitiesClaimsAssetsCreator liabilitiesClaimsAssetsCreator,
                    LiabilitiesClaimsMoneyCreator lbltsClmsMoneyCreator

    ) {
        this.executionDepositImdg = imdgProvider.getImdg("Map_ExecutionDeposit", ExecutionDeposit.class);
        this.clearingCategoryImdg = imdgProvider.getImdg("Map_ClearingMemberCategory", ClearingMemberCategory.class);
        this.liabilitiesClaimsAssetsImdg = imdgProvider.getImdg("Map_LiabilitiesClaimsAssets", LiabilitiesClaimsAssets.class);
        this.liabilitiesClaimsMoneyImdg = imdgProvider.getImdg("Map_LiabilitiesClaimsMoney", LiabilitiesClaimsMoney.class);
        this.paymentInstructionCreator = paymentInstructionCreator;
        this.idProvider = imdgProvider.getImdgIdGenerator();
        this.sorter = sorter;
        this.validation = validation;
        this.kafka = kafka;
        this.lbltsClmsAssetsCreator = liabilitiesClaimsAssetsCreator;
        this.lbltsClmsMoneyCreator = lbltsClmsMoneyCreator;
    }

    public void startClearing() {

        // The set is cleared here so that denials from an earlier run do not cause deposits in
        // this run to be skipped.
        clearingSessionId = idProvider.nextId();
        deniedIds.clear();

        log.info("startClearing clearingSessionId = {}. loading ExecutionDeposits", clearingSessionId);

        // Besides new deposits, this also loads every deposit a previous run left without a
        // session id. That covers DENIED deposits, which never get a session id, and deposits
        // whose balance reply timed out.
        var execDeposits = executionDepositImdg.getCollectionObjectsBySQL("sessionId = null");

        log.info("loaded {} ExecutionDeposits", execDeposits.size());

        // The result is a LinkedHashMap, so categories are visited in the sorter's insertion
        // order. Each value is a list of per-company deposit lists, and that order also decides
        // which deposit comes first within a company.
        final LinkedHashMap<ClearingCategory, List<List<ExecutionDeposit>>> executionDeposits = sorter.sortExecutionDeposit(execDeposits);

        // The first pass finishes for every category and company before any deposit is cleared. A
        // counterpart denied while a later company is being checked may already have been
        // validated, so its denial has to be in place before the second pass reaches it.
        executionDeposits
                .forEach((category, companies) ->
                        companies.forEach(companyExecDeposits ->
                                runChecksSetStatus(category, companyExecDeposits)));

        executionDeposits
                .forEach((category, companies) ->
                        companies.forEach(companyExecDeposits ->
                                processAllowedExecutionDeposit(category, companyExecDeposits)));

        // Создаем сдф 03 11
        LauncherCommandRequest sdf03or11 = new LauncherCommandRequest();
        // An empty launcher command is sent after both passes, even when no deposits were loaded.
        kafka.sendRequestToQueue(Task.createOrder.topic(), sdf03or11);

    }

    /**
     * Проводит все проверки для компании, включая внутренние (сквозные перекрестные ошибки между требованиями клиринговых обязательств),
     * и проставляет статус покрытия
     */
    private void runChecksSetStatus(ClearingCategory category, List<ExecutionDeposit> executionDeposits) {

        // Assumes each company list from the sorter holds at least one deposit, since get(0) is
        // called before the loop.
        log.info("setting statuses for category: {}, company: {}", category, executionDeposits.get(0).getCompanyId());

        // After one FinancialObligationNotSatisfied, every later deposit in this company's list is
        // denied without being validated. Example: for A, B, C where B fails this check, A stays
        // ALLOWED, B is DENIED and C is DENIED unchecked.
        boolean financialError = false;

        for (ExecutionDeposit execDeposit : executionDeposits) {

            // A counterpart that was already denied is not validated again, so it cannot be
            // switched back to ALLOWED. It also does not set the financial-error flag for its own
            // company.
            if (deniedIds.contains(execDeposit.getId())) {
                log.trace("executionDeposit {} was already denied", execDeposit.getId());
                continue;
            }

            if (financialError) {
                log.trace("executionDeposit {} FinancialObligationNotSatisfied was present earlier for this company; setting DENIED status", execDeposit.getId());
                updateDenied(execDeposit);
                continue;
            }

            // A validator is built for each category and deposit, and only the first error it
            // finds decides the outcome.
            final IValidator validator = validation.apply(category, execDeposit);
            final Optional<EnumMessage> errorMsg = validator.tillFirstError();

            // Any error other than the financial one denies only this deposit and its counterpart.
            // The deposits after it in the list are still validated.
            if (errorMsg.isPresent() && !ClearingErrorInternal.FinancialObligationNotSatisfied.equals(errorMsg.get().getSubject())) {
                log.trace("executionDeposit {} setting DENIED status: {}", execDeposit.getId(), errorMsg.get().getSubject().nameOrId());
                updateDenied(execDeposit);
            } else if (errorMsg.isPresent()) {
                log.trace("executionDeposit {} setting DENIED status: {}", execDeposit.getId(), errorMsg.get().getSubject().nameOrId());
                financialError = true;
                updateDenied(execDeposit);
            } else {
                updateAllowed(execDeposit);
                log.trace("executionDeposit {} was updated ALLOWED", execDeposit.getId());
            }

        }
    }

    /**
     * Stores DENIED, then looks up the opposite-side deposit of the same exchange execution. Only
     * the first match found is denied and recorded in deniedIds, and the deposit passed in is not
     * added there.
     */
    private void updateDenied(ExecutionDeposit execDeposit) {
        execDeposit.setCoverageStatus(Allowed.DENIED.getKey());
        execDeposit.setUpdated(Instant.now());
        executionDepositImdg.update(execDeposit);
        log.trace("executionDeposit {} was updated DENIED", execDeposit.getId());

        // Находим парную сделку с тем же номером сделки на бирже и другим SIDE и тоже ставим ей DENIED
        final var matchedExecDeposit = executionDepositImdg
                .getFirstObjectBySQL("exchangeExecutionId = "
                        + execDeposit.getExchangeExecutionId()
                        + " AND side != '"
                        + execDeposit.getSide()
                        + "'");

        if (matchedExecDeposit != null) {
            matchedExecDeposit.setCoverageStatus(Allowed.DENIED.getKey());
            matchedExecDeposit.setUpdated(Instant.now());
            executionDepositImdg.update(matchedExecDeposit);
            log.trace("executionDeposit {} matching executionDeposit {} was updated DENIED", execDeposit.getId(), matchedExecDeposit.getId());

            deniedIds.add(matchedExecDeposit.getId());
        }
    }

    /**
     * Unlike updateDenied, this does not touch the counterpart, which is judged on its own turn.
     */
    private void updateAllowed(ExecutionDeposit execDeposit) {
        execDeposit.setCoverageStatus(Allowed.ALLOWED.getKey());
        execDeposit.setUpdated(Instant.now());
        executionDepositImdg.update(execDeposit);
    }

    /**
     * Second pass for one company's deposits, run only after every status has been set.
     */
    private void processAllowedExecutionDeposit(ClearingCategory category, List<ExecutionDeposit> executionDeposits) {

        log.info("running clearing for category: {}, company: {}", category, executionDeposits.get(0).getCompanyId());

        for (ExecutionDeposit execDeposit : executionDeposits) {

            log.trace("processing executionDeposit.id={}", execDeposit.getId());

            // A counterpart denied after it had already been validated still shows ALLOWED on this
            // in-memory instance, so deniedIds has to be checked before the status.
            if (deniedIds.contains(execDeposit.getId())) {
                log.trace("Skipping processing executionDeposit {} was denied as matching", execDeposit.getId());
                continue;
            }

            // Deposits that were denied directly have their own instance updated, so the status
            // check catches them.
            if (!Allowed.ALLOWED.getKey().equals(execDeposit.getCoverageStatus())) {
                log.trace("Skipping processing executionDeposit {} was denied", execDeposit.getId());
                continue;
            }

            // Ждем ответа на обновление баланса счета (см. setLastAccBalanceResponseId)
            synchronized (this) {
                AccountBalanceClearingRequest request = new AccountBalanceClearingRequest();
                request.setCompanyId(execDeposit.getCompanyId());
                request.setFirstLegAmount(execDeposit.getFirstLegAmount());
                Long sentRequestId = kafka.sendRequestToQueue("balance-account-update", request);
                log.trace("sent request to kafka, requestId: {}", sentRequestId);

                try {
                    // A fixed deadline lets the loop survive spurious wakeups and replies for
                    // other ids. Example: woken after 120,000 ms by a different id, remaining
                    // becomes 180,000 and it waits again. Checking remaining > 0 also stops
                    // wait(0) from ever being called, since that would wait with no limit.
                    long deadline = System.currentTimeMillis() + ACC_BALANCE_TIMEOUT;
                    long remaining = ACC_BALANCE_TIMEOUT;
                    while (!Objects.equals(lastAccBalanceResponseId, sentRequestId) && remaining > 0) {
                        wait(remaining);
                        remaining = deadline - System.currentTimeMillis();
                    }
                } catch (InterruptedException e) {
                    log.error(ExceptionUtils.getStackTrace(e));
                    Thread.currentThread().interrupt();
                    throw new RuntimeException(e);
                }
                // A mismatch means the wait ended by timeout before the matching reply arrived.
                // The deposit is then skipped with no LCA, LCM or sessionId, so the next run's
                // "sessionId = null" query loads it again.
                if (!Objects.equals(lastAccBalanceResponseId, sentRequestId)) {
                    log.error("FATAL: last response from AccountBalance update from Kafka ID was {}, but sent ID was {}",
                            lastAccBalanceResponseId,
                            sentRequestId);
                    continue;
                }
            }

            // The helper updates and saves the first-leg asset record if the search finds one,
            // otherwise it creates and inserts one; either way the record is returned. The search
            // uses company, security and first-leg settlement date, with null as the first
            // argument.
            final var lcaFirstLeg = orElse(
                    lbltsClmsAssetsCreator
                            .searchLCA(null, execDeposit.getCompanyId(), execDeposit.getSecurityId(), execDeposit.getFirstLegSettlementDate()))
                    .ifPresentOrElse(lca -> {
                        log.trace("LiabilitiesClaimsAssets first leg {} was found", lca.getId());
                        lbltsClmsAssetsCreator.updateFirstLegLca(lca, execDeposit, category);
                        liabilitiesClaimsAssetsImdg.update(lca);
                    }, () -> {
                        log.trace("LiabilitiesClaimsAssets first leg was not found");
                        var lca = lbltsClmsAssetsCreator.createFirstLegLCA(category, execDeposit);
                        liabilitiesClaimsAssetsImdg.insert(lca);
                        log.trace("LiabilitiesClaimsAssets {} first leg was created", lca.getId());
                        return lca;
                    });

            // Same find-or-create step as for the first leg, but keyed by the second-leg
            // settlement date.
            final var lcaSecondLeg = orElse(
                    lbltsClmsAssetsCreator
                            .searchLCA(null, execDeposit.getCompanyId(), execDeposit.getSecurityId(), execDeposit.getSecondLegSettlementDate()))
                    .ifPresentOrElse(lca -> {
                        log.trace("LiabilitiesClaimsAssets second leg {} was found", lca.getId());
                        lbltsClmsAssetsCreator.updateSecondLegLca(lca, execDeposit, category);
                        liabilitiesClaimsAssetsImdg.update(lca);
                    }, () -> {
                        log.trace("LiabilitiesClaimsAssets second leg was not found");
                        var lca = lbltsClmsAssetsCreator.createSecondLegLCA(category, execDeposit);
                        liabilitiesClaimsAssetsImdg.insert(lca);
                        log.trace("LiabilitiesClaimsAssets {} second leg was created", lca.getId());
                        return lca;
                    });

            // The money record is looked up by the account, company and settlement date of the
            // first-leg asset record just resolved, so the asset records have to exist first.
            final var lcmFirstLeg = orElse(
                    lbltsClmsMoneyCreator
                            .searchLcmBySettlementDate(lcaFirstLeg.getAccountId(), lcaFirstLeg.getCompanyId(), lcaFirstLeg.getSettlementDate()))
                    .ifPresentOrElse(lcm -> {
                        log.trace("LiabilitiesClaimsMoney first leg {} was found", lcm.getId());
                        lbltsClmsMoneyCreator.updateFirstLegLcm(lcm, lcaFirstLeg, execDeposit, category);
                        liabilitiesClaimsMoneyImdg.update(lcm);
                    }, () -> {
                        final var lcm = lbltsClmsMoneyCreator.createFirstLegLcm(lcaFirstLeg, category);
                        liabilitiesClaimsMoneyImdg.insert(lcm);
                        log.trace("LiabilitiesClaimsMoney first leg {} was created", lcm.getId());
                        return lcm;
                    });

            // Same as for the first leg, using the second-leg asset record.
            final var lcmSecondLeg = orElse(
                    lbltsClmsMoneyCreator
                            .searchLcmBySettlementDate(lcaSecondLeg.getAccountId(), lcaSecondLeg.getCompanyId(), lcaSecondLeg.getSettlementDate()))
                    .ifPresentOrElse(lcm -> {
                        log.trace("LiabilitiesClaimsMoney second leg {} was found", lcm.getId());
                        lbltsClmsMoneyCreator.updateSecondLegLcm(lcm, lcaSecondLeg, execDeposit, category);
                        liabilitiesClaimsMoneyImdg.update(lcm);
                    }, () -> {
                        final var lcm = lbltsClmsMoneyCreator.createSecondLegLcm(lcaSecondLeg, category);
                        liabilitiesClaimsMoneyImdg.insert(lcm);
                        log.trace("LiabilitiesClaimsMoney second leg {} was created", lcm.getId());
                        return lcm;
                    });

            // Asset records are saved once more after the link is set, because a newly inserted
            // record had no money record to point to when it was created.
            lbltsClmsAssetsCreator.setLcaLcmId(lcaFirstLeg, lcmFirstLeg);
            liabilitiesClaimsAssetsImdg.update(lcaFirstLeg);

            lbltsClmsAssetsCreator.setLcaLcmId(lcaSecondLeg, lcmSecondLeg);
            liabilitiesClaimsAssetsImdg.update(lcaSecondLeg);

            // PaymentIstructions
            log.trace("creating paymentInstructions");
            List<PaymentInstruction> paymentInstructions;

            PaymentInstruction firstInstructionIExist = null;

            if (ClearingCategory.I.equals(category)) {
                log.trace("For category I search paymentInstruction by lca[{}]", lcaFirstLeg.getId());
                firstInstructionIExist = paymentInstructionCreator.searchExistPaymentInstructionsFirstI(lcaFirstLeg);
            }

            if (firstInstructionIExist != null) {
                // обновляется paymentInstruction по первой ноге, повторное создание не требуется
                log.debug("ignore create paymentInstruction for I firstLeg: execDeposit {}, lcaFirstLeg {}, updating paymentInstruction {}",
                        execDeposit.getId(), lcaFirstLeg.getId(), firstInstructionIExist.getId());

                paymentInstructionCreator.updatePaymentInstructionsFirstI(firstInstructionIExist, lcaFirstLeg, category);
                // Wrapping the updated instruction in a list lets both branches share the step
                // below.
                paymentInstructions = Collections.singletonList(firstInstructionIExist);
            } else {
                paymentInstructions = paymentInstructionCreator.createAndSavePaymentInstructions(execDeposit, lcaFirstLeg, Collections.singleton(category));
            }

            // When the list is empty, the first-leg asset record is not updated from payments.
            if (paymentInstructions.isEmpty()) {
                log.trace("For lcaFirstLeg[{}] did not created paymentInstruction's", lcaFirstLeg.getId());
            } else {
                // update данных lcaFirstLeg по paymentInstructions
                paymentInstructionCreator.updateFieldLiabilitiesClaimsAssetsByPayment(lcaFirstLeg, lcmFirstLeg, paymentInstructions, Collections.singleton(category));
                liabilitiesClaimsAssetsImdg.update(lcaFirstLeg);
            }

            log.trace("lcaFirstLeg {}, lcaSecondLeg {}", lcaFirstLeg, lcaSecondLeg);

            // Stamping the session id comes last, so a deposit counts as processed only after its
            // liability records and payment instructions are written.
            execDeposit.setSessionId(clearingSessionId);
            execDeposit.setUpdated(Instant.now());
            executionDepositImdg.update(execDeposit);
        }

    }

    /**
     * ClearingService.continueClearing calls this while holding this object's lock and then calls
     * notifyAll to wake the waiting loop.
     */
    public void setLastAccBalanceResponseId(Long lastAccBalanceResponseId) {
        this.lastAccBalanceResponseId = lastAccBalanceResponseId;
    }

    /**
     * Unlike Optional.ifPresentOrElse, this returns a value: the found object after the consumer
     * has changed it, or else whatever the supplier builds.
     */
    private static class OrElse<T> implements IOptionalOrElse<T> {

        private final Optional<T> optional;

        private OrElse(Optional<T> optional) {
            this.optional = optional;
        }

        @Override
        public T ifPresentOrElse(Consumer<T> consumer, Supplier<T> supplier) {
            if (optional.isPresent()) {
                consumer.accept(optional.get());
                return optional.get();
            } else {
                return supplier.get();
            }
        }
    }

    private interface IOptionalOrElse<T> {

        T ifPresentOrElse(Consumer<T> consumer, Supplier<T> supplier);

    }

    /**
     * Wraps a search result so the find-or-create steps above can each be written as one
     * expression.
     */
    private static <T> OrElse<T> orElse(Optional<T> optional) {
        return new OrElse<>(optional);
    }
}
