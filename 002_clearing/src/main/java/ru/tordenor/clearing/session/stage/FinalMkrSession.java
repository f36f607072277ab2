/*
 * Runs one final (FINL) clearing session for the MKR section as a chain of stage beans.
 * startSession writes a new Session record and sets currStage, and runSession then submits the
 * first balance revise and sets firstReviseMonitor. Each later request goes to continueSession,
 * which matches it against whichever monitor is set. A match either runs firstPart (deal
 * preparation through payment instructions) or finishPart (finishing stage, end-of-stage
 * notification, endSession). The monitors, currStage and currSession are shared state across these
 * calls, so they decide which step a request can trigger.
 */
package ru.tordenor.clearing.session.stage;

import java.time.Instant;
import java.time.LocalDate;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.execution.ExecutionCommon;
import ru.zennonia.classes.statics.data.execution.ExecutionDeposit;
import ru.zennonia.classes.statics.data.misc.Session;
import ru.zennonia.classes.statics.data.payment.PaymentInstruction;
import ru.zennonia.classes.statics.data.registry.Registry;
import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.session.stage.impl.BalanceRevise;
import ru.tordenor.clearing.session.stage.impl.DealsPrepare;
import ru.tordenor.clearing.session.stage.impl.EndStageNotification;
import ru.tordenor.clearing.session.stage.impl.FinishingSession;
import ru.tordenor.clearing.session.stage.impl.FormingPaymentInstructionAssets;
import ru.tordenor.clearing.session.stage.impl.FormingPaymentInstructionReturnMkr;
import ru.tordenor.clearing.session.stage.impl.FormingRegistersOnOS;
import ru.tordenor.clearing.session.stage.impl.InclusionObligations;
import ru.tordenor.clearing.session.stage.impl.InspectionObligations;
import ru.tordenor.clearing.session.stage.impl.InspectionObligationsDepositReturn;
import ru.tordenor.clearing.session.stage.impl.ObligationAdmission;
import ru.tordenor.clearing.session.stage.impl.PaymentInfo;
import ru.tordenor.clearing.session.stage.impl.RequirementsAndObligationCreation;
import ru.tordenor.clearing.session.stage.impl.UnlockResources;
import ru.tordenor.clearing.session.stage.monitor.SessionMonitor;
import ru.tordenor.clearing.session.stage.monitor.SessionMonitorFactory;
import ru.tordenor.clearing.session.stage.task.DealsPreparePayload;
import ru.tordenor.clearing.session.stage.task.EndStageNotificationPayload;
import ru.tordenor.clearing.session.stage.task.FinishingSessionPayload;
import ru.tordenor.clearing.session.stage.task.FormingPaymentInstructionPayload;
import ru.tordenor.clearing.session.stage.task.FormingRegistersOnOSPayload;
import ru.tordenor.clearing.session.stage.task.InclusionToPoolPayload;
import ru.tordenor.clearing.session.stage.task.InspectionPoolPayload;
import ru.tordenor.platform.classes.base.interfaces.ExecutionType;
import ru.tordenor.platform.enumeration.RegistryStatus;
import ru.tordenor.platform.enumeration.Section;
import ru.tordenor.platform.enumeration.SessionStatus;
import ru.tordenor.platform.enumeration.SessionType;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;

@Service
public class FinalMkrSession extends AbstractSession implements InitializingBean {
    private final Logger log = LoggerFactory.getLogger(getClass());

    private final BalanceRevise balanceRevise;
    private final DealsPrepare dealsPrepare;
    private final RequirementsAndObligationCreation requirementsAndObligationCreation;
    private final ObligationAdmission obligationsAdmission;
    private final InclusionObligations inclusionObligations;
    private final InspectionObligationsDepositReturn inspectionObligationsReturn;
    private final InspectionObligations inspectionObligations;
    private final FormingRegistersOnOS formingRegistersOnOS;
    private final FormingPaymentInstructionReturnMkr formingPaymentInstructionReturn;
    private final FormingPaymentInstructionAssets formingPaymentInstructionDeals;
    private final UnlockResources unlockResources;
    private final FinishingSession finishingSession;
    private final EndStageNotification endStageNotification;
    private final Imdg<ExecutionDeposit> executionDepositImdg;
    private final Supplier<List<String>> marketCodes;
    /**
     * Registry map from the grid, used only to build the registry filter handed to
     * inclusionObligations.
     */
    private final Imdg<Registry> registryImdg;
    /**
     * Set by runSession once the first revise is accepted, and cleared by continueSession just
     * before firstPart runs, so a second matching reply cannot start the chain again.
     */
    private SessionMonitor firstReviseMonitor;
    /**
     * Set by firstPart only when payment instructions were created; a matching request leads to
     * finishPart once the stage is confirmed to be FormingPaymentInstruction.
     */
    private SessionMonitor afterPaymentsSdf4Monitor;
    private SessionMonitor afterPaymentsReviseMonitor;
    private SessionMonitor afterReviseErrorMonitor;

    public FinalMkrSession(ImdgProvider imdgProvider,
                           BalanceRevise balanceRevise,
                           DealsPrepare dealsPrepare,
                           RequirementsAndObligationCreation requirementsAndObligationCreation,
                           ObligationAdmission obligationsAdmission,
                           InclusionObligations inclusionObligations,
                           InspectionObligations inspectionObligations,
                           FormingRegistersOnOS formingRegistersOnOS,
                           FormingPaymentInstructionReturnMkr formingPaymentInstructionReturn,
                           FormingPaymentInstructionAssets formingPaymentInstructionDeals,
                           UnlockResources unlockResources,
                           FinishingSession finishingSession,
                           EndStageNotification endStageNotification,
                           IMessageResolver messageResolver,
                           InspectionObligationsDepositReturn inspectionObligationsReturn,
                           @Qualifier("marketCodesForBn") Supplier<List<String>> marketCodes) {
        super(imdgProvider, messageResolver);
        this.balanceRevise = balanceRevise;
        this.dealsPrepare = dealsPrepare;
        this.requirementsAndObligationCreation = requirementsAndObligationCreation;
        this.obligationsAdmission = obligationsAdmission;
        this.inclusionObligations = inclusionObligations;
        this.inspectionObligations = inspectionObligations;
        this.formingRegistersOnOS = formingRegistersOnOS;
        this.formingPaymentInstructionReturn = formingPaymentInstructionReturn;
        this.formingPaymentInstructionDeals = formingPaymentInstructionDeals;
        this.unlockResources = unlockResources;
        this.finishingSession = finishingSession;
        this.endStageNotification = endStageNotification;
        // Both grid maps are looked up by name from the provider rather than injected.
        executionDepositImdg = imdgProvider.getImdg("Map_ExecutionDeposit", ExecutionDeposit.class);
        this.inspectionObligationsReturn = inspectionObligationsReturn;
        this.marketCodes = marketCodes;
        this.registryImdg = imdgProvider.getImdg("Map_Registry", Registry.class);
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        dealsPrepare.searchForExecutions(ExecutionType.ExecutionDeposit);
        // One builder is created here and captured by the lambda below; each call of the lambda
        // builds a fresh predicate from it.
        final ImdgPredicateBuilder rgsPrctBuilder = registryImdg.predicateBuilder();
        // Obligations are included only from registries in PROC or MNG status whose valueDate is
        // not after today. Today is read at each inclusion, not once at bean initialization.
        inclusionObligations.addRegistryCondition(() -> rgsPrctBuilder.and(
                rgsPrctBuilder.or(rgsPrctBuilder.equals("registryStatus", RegistryStatus.PROC.getKey()), rgsPrctBuilder.equals("registryStatus", RegistryStatus.MNG.getKey())),
                rgsPrctBuilder.lessEqual("valueDate", LocalDate.now())));
        // The stages take the session type and section through setters rather than per task, so
        // these calls must happen before any stage runs.
        inclusionObligations.setSessionType(sessionType());

        inspectionObligationsReturn.setSessionType(sessionType());

        inspectionObligations.setSessionType(sessionType());
        inspectionObligations.setSection(section());
        formingPaymentInstructionDeals.setSection(section());
        formingPaymentInstructionDeals.setSessionType(sessionType());
        finishingSession.setSessionType(sessionType());

        imdgProvider.waitAvailable();
        initSessionIfPresent();
    }

    @Override
    public void runSession(BaseRequest<?> req) {
        // startSession returns false when a stage is already set, so a request that arrives during
        // a running session is dropped without any stage being submitted.
        if (!startSession()) return;

        // StartRevise is submitted with a null payload. On failure the session ends at once; on
        // success nothing more happens here, and the reply is handled later by continueSession
        // through firstReviseMonitor.
        final StageResult<?> submit = balanceRevise.submit(new Task<>(TaskType.StartRevise, null));
        if (!submit.success) {
            log.error("stage {} error={}", balanceRevise.getClass().getSimpleName(), messageResolver.resolve(submit.error));
            endSession();
        } else {
            log.info("stage BalanceRevise success, waiting for a response from kafka");
            firstReviseMonitor = SessionMonitorFactory.waitRevise();
        }
    }

    /**
     * Entry point for every incoming request while a session runs. The monitors are checked in a
     * fixed order, and at most one branch fires per request.
     */
    public void continueSession(BaseRequest<?> req) {
        try {
            if (!isRunning()) return;
            log.info("session is running, stage {}, monitors: {}", currStage.get(), logMonitors(firstReviseMonitor,
                    afterPaymentsSdf4Monitor, afterPaymentsReviseMonitor));
            // The monitor is nulled before firstPart, so even if firstPart stops on a
            // StageException, the same revise reply cannot trigger it twice.
            if (firstReviseMonitor != null && isMonitorPassed(firstReviseMonitor, req.getRequestPayload())) {
                firstReviseMonitor = null;
                firstPart();

            } else if (afterPaymentsSdf4Monitor != null && isMonitorPassed(afterPaymentsSdf4Monitor, req.getRequestPayload())) {
                afterPaymentsSdf4Monitor = null;
                // If the stage is not FormingPaymentInstruction, the StageException from this
                // check skips finishPart and is swallowed by the outer catch, after the monitor
                // has already been cleared.
                checkStageAndThrow(TaskType.FormingPaymentInstruction);
                finishPart();

            } else if (afterReviseErrorMonitor != null && isMonitorPassed(afterReviseErrorMonitor, req.getRequestPayload())) {
                afterReviseErrorMonitor = null;
                finishPart();
            }
        } catch (StageException exception) {
        }
    }

    /**
     * Runs steps 7 to 13 in order, and some results feed the next stage: prepared executions feed
     * requirement creation, and return payment instructions feed the deals payment stage. The
     * first StageException stops the chain with no further stage run and no monitor set.
     */
    private void firstPart() {
        try {
            // startSession sets StartRevise, so any other value means this chain has already
            // advanced or the session is not the one that was started.
            if (!checkStage(TaskType.StartRevise)) {
                log.error("cannot continue session, current stage is {}", currStage.get());
                throw new StageException();
            }

            // Second call to balanceRevise, now with the session id, under the StartRevisePart1
            // task type.
            runStage(TaskType.StartRevisePart1, currSession.getId(), balanceRevise);

            //шаг 7: Подготовка сделок начало:
            final DealsPreparePayload payload = new DealsPreparePayload();
            payload.setSessionId(currSession.getId());
            final StageResult<List<ExecutionCommon>> dealsPreparationResult = runStage(TaskType.DealsPrepare, payload, dealsPrepare);

            //шаг 8: Формирование/обновление требований и обязательств
            runStage(TaskType.RequirementsAndObligationsCreate, dealsPreparationResult.getStageResult(), requirementsAndObligationCreation);

            //шаг 9: Подтверждение обязательств
            runStage(TaskType.ObligationsAdmission, currSession.getId(), obligationsAdmission);

            //шаг 10: Включение в пул
            final InclusionToPoolPayload inclusionToPoolPayload = new InclusionToPoolPayload();
            inclusionToPoolPayload.setSessionType(currSession.getSessionType());
            inclusionToPoolPayload.setSessionId(currSession.getId());
            runStage(TaskType.InclusionToPool, inclusionToPoolPayload, inclusionObligations);

            //шаг 11: Проверка обязательств
            InspectionPoolPayload companyIdPayload = new InspectionPoolPayload();
            companyIdPayload.setProcessedCompanyId(currSession.getCompanyId());
            companyIdPayload.setSessionId(currSession.getId());
            // The same payload object goes to the deposit-return inspection first and then to the
            // general inspection, both under the InspectionObligations task type.
            runStage(TaskType.InspectionObligations, companyIdPayload, inspectionObligationsReturn);
            runStage(TaskType.InspectionObligations, companyIdPayload, inspectionObligations);

            //шаг 12: Формирование регистров в ОС
            FormingRegistersOnOSPayload payload1 = new FormingRegistersOnOSPayload();
            payload1.setSessionId(currSession.getId());
            runStage(TaskType.FormingRegistersOnOS, payload1, formingRegistersOnOS);

            //шаг 13: Формирование Платежных инструкций
            //Шаг 13а: Формирование Платежных инструкций на возврат
            final FormingPaymentInstructionPayload payload2 = new FormingPaymentInstructionPayload();
            payload2.setSessionId(currSession.getId());
            final StageResult<Collection<PaymentInstruction>> returnsPayment =
                    runStage(TaskType.FormingPaymentInstruction, payload2, formingPaymentInstructionReturn);

            // The return instructions from step 13a are passed in, so the deals payment stage
            // receives them together with its own input.
            final FormingPaymentInstructionPayload payload3 = new FormingPaymentInstructionPayload();
            payload3.setSessionId(currSession.getId());
            payload3.setPaymentInstructionReturns(returnsPayment.getStageResult());
            final StageResult<PaymentInfo> paymentResult = runStage(TaskType.FormingPaymentInstruction, payload3, formingPaymentInstructionDeals);

            // нет платежных инструкций - сразу завершаем сессию, иначе ждем подтверждения
            if (paymentResult.getStageResult().getPaymentInstructions().isEmpty()) {
                log.info("no payment instructions were created");
                finishPart();

            } else {
                afterPaymentsSdf4Monitor = SessionMonitorFactory.waitStep7(section());
                log.info("created {} PaymentInstructions, waiting for {}", paymentResult.getStageResult().getPaymentInstructions().size(), afterPaymentsSdf4Monitor.allConditions());

            }

        } catch (StageException ex) {
            //do nothing
        }

    }

    private void sendSdf56() {
        runStage(TaskType.FormingPaymentInstruction, balanceRevise);
        afterPaymentsReviseMonitor = SessionMonitorFactory.waitRevise();
    }

    /**
     * Public so it can run directly from firstPart or after a monitor match. It runs the finishing
     * stage and then the notification stage. endSession is reached only if neither throws a
     * StageException, which is caught and ignored here.
     */
    public void finishPart() {
        try {
            //шаг 15: Завершение сессии
            final FinishingSessionPayload payload = new FinishingSessionPayload();
            payload.setSessionId(currSession.getId());
            payload.setPr("3");
            runStage(TaskType.FinishingSession, payload, finishingSession);

            //шаг 15б: Уведомление о завершении этапа
            final EndStageNotificationPayload payload1 = new EndStageNotificationPayload();
            // The notification takes the section stored on the session record, not section(); both
            // come from the same value when startSession creates the record.
            payload1.setSection(currSession.getSection());
            payload1.setSessionId(currSession.getId());
            runStage(TaskType.EndStageNotification, payload1, endStageNotification);

            endSession();
        } catch (StageException e) {
            //do nothing
        }
    }

    // создание реальной сессии в imdg с указанием текущего статуса (стадии)
    private boolean startSession() {
        // Locking on currStage makes the check and the set atomic, so two concurrent runSession
        // calls cannot both create a session.
        synchronized (currStage) {
            // A non-null stage means a session is in progress, whether started here or picked up
            // at initialization.
            if (currStage.get() != null) {
                log.info("already running session.id={}", currSession.getId());
                return false;
            }
            //stage 1 - создание сессии
            final TaskType startStatus = TaskType.StartRevise;
            final Session newSession = new Session();
            newSession.setSection(section().getKey());
            newSession.setSessionType(sessionType().getKey());
            newSession.setSessionStatus(startStatus.getKey());
            newSession.setWorkflowStatus(SessionStatus.ACTV.getKey());
            // The clearing date is the server's local date when the session starts.
            newSession.setClearingDate(LocalDate.now());
            newSession.setCreated(Instant.now());
            //запись
            sessionImdg.insert(newSession);

            // currSession points to the record just inserted, and later stages read its id,
            // company, type and section.
            currSession = newSession;
            log.info("started new session.id={}", currSession.getId());

            // The stage is set last, still inside the lock, so any startSession call from then on
            // sees it as non-null and returns false.
            currStage.set(startStatus);
            return true;
        }
    }

    @Override
    protected Section section() {
        return Section.MKR;
    }

    @Override
    protected SessionType sessionType() {
        return SessionType.FINL;
    }
}
