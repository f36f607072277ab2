/*
 * Drives the currency clearing session (section MKR, type CURR) as a Spring service, in parts
 * separated by waits for external events. runSession creates the session and submits the first
 * revise, then sets a monitor. Each later continueSession call tests the pending SessionMonitor
 * against the event payload and, once it passes, runs the next part. firstPart chains the stages
 * from revise through payment-instruction forming, then either calls finishPart at once or waits
 * on a monitor for the payment results. finishPart repeats the revise, finishes, notifies and ends
 * the session. The monitor fields carry state between calls and are cleared as each one fires.
 */
package ru.tordenor.clearing.session.stage;

import java.time.Instant;
import java.time.LocalDate;
import java.util.List;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.execution.ExecutionCommon;
import ru.zennonia.classes.statics.data.execution.ExecutionCurrency;
import ru.zennonia.classes.statics.data.execution.ExecutionFond;
import ru.zennonia.classes.statics.data.misc.Session;
import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.session.stage.impl.BalanceRevise;
import ru.tordenor.clearing.session.stage.impl.DealsPrepare;
import ru.tordenor.clearing.session.stage.impl.EndStageNotification;
import ru.tordenor.clearing.session.stage.impl.FinishingSession;
import ru.tordenor.clearing.session.stage.impl.FormingPaymentInstructionAssets;
import ru.tordenor.clearing.session.stage.impl.FormingRegistersOnOS;
import ru.tordenor.clearing.session.stage.impl.InclusionObligations;
import ru.tordenor.clearing.session.stage.impl.InspectionObligations;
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
import ru.tordenor.platform.enumeration.Section;
import ru.tordenor.platform.enumeration.SessionStatus;
import ru.tordenor.platform.enumeration.SessionType;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;

@Service
public class CurrencySession extends AbstractSession implements InitializingBean {
    private final Logger log = LoggerFactory.getLogger(getClass());
    private final BalanceRevise balanceRevise;
    private final DealsPrepare dealsPrepare;
    private final RequirementsAndObligationCreation requirementsAndObligationCreation;
    private final ObligationAdmission obligationsAdmission;
    private final InclusionObligations inclusionObligations;
    private final InspectionObligations inspectionObligations;
    private final FormingRegistersOnOS formingRegistersOnOS;
    private final FormingPaymentInstructionAssets formingPaymentInstructionAssets;
    private final UnlockResources unlockResources;
    private final FinishingSession finishingSession;
    private final EndStageNotification endStageNotification;
    private final Imdg<ExecutionFond> executionFondImdg;
    private final Imdg<ExecutionCurrency> executionCurrencyImdg;
    /**
     * Read once, in afterPropertiesSet, to build the market filter for deal preparation.
     */
    private final Supplier<List<String>> marketCodes;

    /**
     * A non-null monitor means the session is waiting for that event. continueSession clears each
     * monitor before running the part it guards, so the same part is not started twice by later
     * events.
     */
    private SessionMonitor firstReviseMonitor;
    private SessionMonitor afterPaymentsSdf4And13Monitor;
    private SessionMonitor afterPaymentsReviseMonitor;
    private SessionMonitor afterReviseErrorMonitor;

    public CurrencySession(ImdgProvider imdgProvider, BalanceRevise balanceRevise,
                           DealsPrepare dealsPrepare,
                           RequirementsAndObligationCreation requirementsAndObligationCreation,
                           ObligationAdmission obligationsAdmission,
                           InclusionObligations inclusionObligations,
                           FormingRegistersOnOS formingRegistersOnOS,
                           FormingPaymentInstructionAssets formingPaymentInstructionAssets,
                           UnlockResources unlockResources,
                           FinishingSession finishingSession,
                           EndStageNotification endStageNotification,
                           IMessageResolver messageResolver, InspectionObligations inspectionObligations,
                           @Qualifier("marketCodesForCurr") Supplier<List<String>> marketCodes) {
        super(imdgProvider, messageResolver);
        this.balanceRevise = balanceRevise;
        this.dealsPrepare = dealsPrepare;
        this.requirementsAndObligationCreation = requirementsAndObligationCreation;
        this.obligationsAdmission = obligationsAdmission;
        this.inclusionObligations = inclusionObligations;
        this.formingRegistersOnOS = formingRegistersOnOS;
        this.formingPaymentInstructionAssets = formingPaymentInstructionAssets;
        this.unlockResources = unlockResources;
        this.finishingSession = finishingSession;
        this.endStageNotification = endStageNotification;
        this.executionFondImdg = imdgProvider.getImdg("Map_ExecutionFond", ExecutionFond.class);
        this.executionCurrencyImdg = imdgProvider.getImdg("Map_ExecutionCurrency", ExecutionCurrency.class);
        this.inspectionObligations = inspectionObligations;
        this.marketCodes = marketCodes;
    }

    /**
     * Configures the shared stage beans with this session's execution filters, section and type
     * before any session can run. It then waits for the IMDG, because initSessionIfPresent queries
     * the store to resume an active session.
     */
    public void afterPropertiesSet() throws Exception {
        dealsPrepare.searchForExecutions(ExecutionType.ExecutionCurrency);
        ImdgPredicateBuilder execFondPb = executionCurrencyImdg.predicateBuilder();
        // Deal preparation is limited to currency executions whose settlementCode starts with "T0"
        // and whose market is one of the supplied codes.
        dealsPrepare.addExecutionCurrencyCondition(execFondPb.regex("settlementCode", "^T0.*$"));
        dealsPrepare.addExecutionCurrencyCondition(execFondPb.in("market", marketCodes.get().toArray(new String[0])));
        formingPaymentInstructionAssets.setSessionType(sessionType());
        inclusionObligations.setSessionType(sessionType());
        inspectionObligations.setSection(section());
        finishingSession.setSection(section());
        finishingSession.setSessionType(sessionType());
        imdgProvider.waitAvailable();
        initSessionIfPresent();
    }

    @Override
    public void runSession(BaseRequest<?> req) {
        // Does nothing if a session is already running.
        if (!startSession()) return;
        // The first revise is submitted directly instead of through runStage, so the stage stays
        // StartRevise as set by startSession and a failure does not throw. On failure the session
        // is closed here. On success firstReviseMonitor waits for the revise response.
        StageResult<?> submit = balanceRevise.submit(new Task(TaskType.StartRevise, null));
        if (!submit.success) {
            log.error("stage {} error={}", balanceRevise.getClass().getSimpleName(), messageResolver.resolve(submit.error));
            endSession();
            return;
        } else {
            log.info("stage BalanceRevise success, waiting for a response from kafka");
            firstReviseMonitor = SessionMonitorFactory.waitRevise();
        }
    }

    /**
     * Returns at once when idle. Otherwise it tests the monitors in a fixed order and runs at most
     * one part per call. Stage failures inside the parts are caught there; the StageException
     * caught here comes from checkStageAndThrow.
     */
    public void continueSession(BaseRequest<?> req) {

        try {
            if (!isRunning()) return;
            log.info("session is running, stage {}, monitors: {}", currStage.get(), logMonitors(firstReviseMonitor, afterPaymentsSdf4And13Monitor, afterPaymentsReviseMonitor));
            // The monitor is cleared before firstPart runs, so a later event cannot trigger it
            // again, even if the part fails.
            if ( firstReviseMonitor != null && isMonitorPassed(firstReviseMonitor, req.getRequestPayload())) {
                firstReviseMonitor = null;
                firstPart();
                return;
            }

            if (afterPaymentsSdf4And13Monitor != null && isMonitorPassed(afterPaymentsSdf4And13Monitor, req.getRequestPayload())) {
                afterPaymentsSdf4And13Monitor = null;
                // Only valid while firstPart has left the stage at FormingPaymentInstruction. On a
                // mismatch StageException is thrown and finishPart is skipped.
                checkStageAndThrow(TaskType.FormingPaymentInstruction);
                finishPart();
                return;
            }

            // No stage check here: finishPart starts again from the repeated revise after an
            // earlier revise failure.
            if (afterReviseErrorMonitor != null && isMonitorPassed(afterReviseErrorMonitor, req.getRequestPayload())) {
                afterReviseErrorMonitor = null;
                finishPart();
                return;
            }
        } catch (StageException e) {
            return;
        }
    }


    /**
     * Requires the StartRevise stage set by startSession, then runs the stages in order, passing
     * the session id or a payload built from it. A failing stage ends the session inside runStage
     * and throws StageException, which the empty catch absorbs so the failure stops the chain.
     */
    private void firstPart() {
        try {
            if (!checkStage(TaskType.StartRevise)) {
                log.error("cannot continue session, current stage is {}", currStage.get());
                throw new StageException();
            }
            // balanceRevise is reused for the second revise step, this time with the session id as
            // payload.
            runStage(TaskType.StartRevisePart1, currSession.getId(), balanceRevise);
            DealsPreparePayload dpp = new DealsPreparePayload();
            dpp.setSessionId(currSession.getId());
            StageResult<List<ExecutionCommon>> dealsPreparationResult = runStage(TaskType.DealsPrepare, dpp, dealsPrepare);
            // The executions returned by DealsPrepare become the payload for creating requirements
            // and obligations.
            runStage(TaskType.RequirementsAndObligationsCreate, dealsPreparationResult.getStageResult(), requirementsAndObligationCreation);
            runStage(TaskType.ObligationsAdmission, currSession.getId(), obligationsAdmission);
            InclusionToPoolPayload inclusionToPoolPayload = new InclusionToPoolPayload();
            inclusionToPoolPayload.setSessionType(currSession.getSessionType());
            inclusionToPoolPayload.setSessionId(currSession.getId());
            runStage(TaskType.InclusionToPool, inclusionToPoolPayload, inclusionObligations);
            InspectionPoolPayload companyIdPayload = new InspectionPoolPayload();
            companyIdPayload.setSessionId(currSession.getId());
            companyIdPayload.setProcessedCompanyId(currSession.getCompanyId()); //не устанавливается при создании сессии в методе startSession
            runStage(TaskType.InspectionObligations, companyIdPayload, inspectionObligations);
            FormingRegistersOnOSPayload reg = new FormingRegistersOnOSPayload();
            reg.setSessionId(currSession.getId());
            runStage(TaskType.FormingRegistersOnOS, reg, formingRegistersOnOS);
            StageResult<PaymentInfo> paymentResult = null;
            FormingPaymentInstructionPayload formingPaymentInstructionPayload = new FormingPaymentInstructionPayload();
            formingPaymentInstructionPayload.setSessionId(currSession.getId());
            paymentResult = runStage(TaskType.FormingPaymentInstruction, formingPaymentInstructionPayload, formingPaymentInstructionAssets);
            // With no payment instructions there are no payment events to wait for, so the session
            // finishes at once. Otherwise the step-7 monitor for this section waits, and the stage
            // stays at FormingPaymentInstruction, which continueSession checks.
            if (paymentResult.getStageResult().getPaymentInstructions().isEmpty()) {
                log.info("no payment instructions were created");
                finishPart();
            } else {
                afterPaymentsSdf4And13Monitor = SessionMonitorFactory.waitStep7(section());
                log.info("created {} PaymentInstructions, waiting for {}", paymentResult.getStageResult().getPaymentInstructions().size(), afterPaymentsSdf4And13Monitor.allConditions());
            }

        } catch (StageException e) {

        }
    }

    /**
     * The repeated revise uses stopSession false, so a failure keeps the session open at stage
     * AgainRevise. afterReviseErrorMonitor then waits, and when it passes finishPart runs again.
     * On success the finishing and notification stages run, and endSession closes the record. A
     * failure in either of those ends the session through runStage.
     */
    public void finishPart() {
        try {
            StageResult<Object> reviseRes = runStage(TaskType.AgainRevise, currSession.getId(), balanceRevise, false);
            if (!reviseRes.isSuccess()) {
                afterReviseErrorMonitor = SessionMonitorFactory.waitReviseError(section());
                log.warn("{} stage error, created monitor for {}", TaskType.AgainRevise, afterReviseErrorMonitor.allConditions());
                return;
            }
            FinishingSessionPayload finishingSessionPayload = new FinishingSessionPayload();
            finishingSessionPayload.setSessionId(currSession.getId());
            finishingSessionPayload.setPr("1");
            runStage(TaskType.FinishingSession, finishingSessionPayload, finishingSession);
            EndStageNotificationPayload endStageNotificationPayload = new EndStageNotificationPayload();
            // The notification takes its section from the stored session record rather than from
            // section().
            endStageNotificationPayload.setSection(currSession.getSection());
            endStageNotificationPayload.setSessionId(currSession.getId());
            runStage(TaskType.EndStageNotification, endStageNotificationPayload, endStageNotification);
            endSession();
        } catch (StageException e) {

        }
    }

    /**
     * Under the currStage lock it refuses to start when a stage is already set. Otherwise it
     * inserts a new record with StartRevise status, active workflow status and today's clearing
     * date, adopts that record, and sets the stage last.
     */
    private boolean startSession() {
        synchronized (currStage) {
            if (currStage.get() != null) {
                log.info("already running session.id={}", currSession.getId());
                return false;
            }
            TaskType startStatus = TaskType.StartRevise;
            Session newSession = new Session();
            newSession.setSection(Section.MKR.getKey());
            newSession.setSessionType(sessionType().getKey());
            newSession.setSessionStatus(startStatus.getKey());
            // The active workflow status is the value initSessionIfPresent searches for, so a
            // restart can find and resume this session.
            newSession.setWorkflowStatus(SessionStatus.ACTV.getKey());
            newSession.setClearingDate(LocalDate.now());
            newSession.setCreated(Instant.now());
            sessionImdg.insert(newSession);
            currSession = newSession;
            log.info("started new session.id={}", currSession.getId());
            currStage.set(TaskType.StartRevise);
        }
        return true;
    }

    /**
     * This fixed section and type are used for the store lookup on startup and for configuring the
     * stage beans.
     */
    @Override
    protected Section section() {
        return Section.MKR;
    }

    @Override
    protected SessionType sessionType() {
        return SessionType.CURR;
    }
}
