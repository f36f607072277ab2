/*
 * Runs an IPO0 clearing session for the FOND section by calling injected stage components in a
 * fixed order, pausing between groups of stages until an inbound request satisfies a
 * SessionMonitor. runSession stores a new session record, submits the opening balance revise and
 * arms firstReviseMonitor. continueSession matches later requests against the armed monitors and
 * runs firstPart or finishPart. firstPart goes from deal preparation through payment instructions
 * and then either finishes at once or waits. finishPart runs a second revise, finishing and the
 * end notification, and currSession, currStage and the monitor fields carry state between these
 * calls.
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
import ru.zennonia.classes.statics.data.execution.ExecutionFond;
import ru.zennonia.classes.statics.data.misc.Session;
import ru.zennonia.classes.statics.data.payment.PaymentInstruction;
import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.session.stage.impl.BalanceRevise;
import ru.tordenor.clearing.session.stage.impl.DealsPrepare;
import ru.tordenor.clearing.session.stage.impl.EndStageNotification;
import ru.tordenor.clearing.session.stage.impl.FinishingSession;
import ru.tordenor.clearing.session.stage.impl.FormingPaymentInstructionSecurities;
import ru.tordenor.clearing.session.stage.impl.FormingRegistersOnOS;
import ru.tordenor.clearing.session.stage.impl.InclusionObligations;
import ru.tordenor.clearing.session.stage.impl.InspectionObligations;
import ru.tordenor.clearing.session.stage.impl.ObligationAdmission;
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
public class PrimaryAuctionB0Session extends AbstractSession implements InitializingBean {
    private final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * Stage components that firstPart and finishPart hand to runStage together with a TaskType and
     * a payload; several of them also get filters or settings in afterPropertiesSet.
     */
    private final BalanceRevise balanceRevise;
    private final DealsPrepare dealsPrepare;
    private final RequirementsAndObligationCreation requirementsAndObligationCreation;
    private final ObligationAdmission obligationsAdmission;
    private final InclusionObligations inclusionObligations;
    private final InspectionObligations inspectionObligations;
    private final FormingRegistersOnOS formingRegistersOnOS;
    private final FormingPaymentInstructionSecurities formingPaymentInstruction;
    private final UnlockResources unlockResources;
    private final FinishingSession finishingSession;
    private final EndStageNotification endStageNotification;

    /**
     * Grid map named Map_ExecutionFond, used here only to build the predicates that
     * afterPropertiesSet passes to dealsPrepare.
     */
    private final Imdg<ExecutionFond> executionFondImdg;
    /**
     * get() is called once, in afterPropertiesSet, and the list is copied into an array there, so
     * codes returned by later calls never reach the deal filter.
     */
    private final Supplier<List<String>> marketCodes;

    /**
     * A non-null monitor means the session is waiting for a request that satisfies it.
     * continueSession nulls a monitor before running its step, so a repeat of the same request
     * does not trigger that step again.
     */
    private SessionMonitor firstReviseMonitor;
    private SessionMonitor afterPaymentsSdf4And13Monitor;
    private SessionMonitor afterPaymentsReviseMonitor;
    private SessionMonitor afterReviseErrorMonitor;

    public PrimaryAuctionB0Session(ImdgProvider imdgProvider,
                                   BalanceRevise balanceRevise,
                                   DealsPrepare dealsPrepare,
                                   RequirementsAndObligationCreation requirementsAndObligationCreation,
                                   ObligationAdmission obligationsAdmission,
                                   InclusionObligations inclusionObligations,
                                   FormingRegistersOnOS formingRegistersOnOS,
                                   FormingPaymentInstructionSecurities formingPaymentInstruction,
                                   UnlockResources unlockResources,
                                   FinishingSession finishingSession,
                                   EndStageNotification endStageNotification, IMessageResolver messageResolver,
                                   InspectionObligations inspectionObligations,
                                   @Qualifier("marketCodesForBn") Supplier<List<String>> marketCodes) {
        super(imdgProvider, messageResolver);
        this.balanceRevise = balanceRevise;
        this.dealsPrepare = dealsPrepare;
        this.requirementsAndObligationCreation = requirementsAndObligationCreation;
        this.obligationsAdmission = obligationsAdmission;
        this.inclusionObligations = inclusionObligations;
        this.formingRegistersOnOS = formingRegistersOnOS;
        this.formingPaymentInstruction = formingPaymentInstruction;
        this.unlockResources = unlockResources;
        this.finishingSession = finishingSession;
        this.endStageNotification = endStageNotification;
        this.executionFondImdg = imdgProvider.getImdg("Map_ExecutionFond", ExecutionFond.class);
        this.inspectionObligations = inspectionObligations;
        this.marketCodes = marketCodes;
    }

    /**
     * Spring calls this after construction. It first narrows dealsPrepare to ExecutionFond records
     * with settlementCode exactly "B0" and a market in the supplied list, then sets section and
     * type on the inclusion, inspection and finishing stages. Only after that does it wait for the
     * grid, so initSessionIfPresent runs against a grid that waitAvailable has released.
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        dealsPrepare.searchForExecutions(ExecutionType.ExecutionFond);
        ImdgPredicateBuilder execFondPb = executionFondImdg.predicateBuilder();
        // This is an exact match, so a code such as "B01" is not picked up here;
        // PrimaryAuctionBnSession uses a pattern instead.
        dealsPrepare.addExecutionFondCondition(execFondPb.equals("settlementCode", "B0"));
        dealsPrepare.addExecutionFondCondition(execFondPb.in("market", marketCodes.get().toArray(new String[0])));
        inclusionObligations.setSessionType(sessionType());
        inspectionObligations.setSection(section());
        finishingSession.setSection(section());
        finishingSession.setSessionType(sessionType());

        imdgProvider.waitAvailable();
        initSessionIfPresent();
    }

    /**
     * If startSession finds a stage already set, the request is ignored. Otherwise StartRevise
     * goes straight to balanceRevise.submit with a null payload, not through runStage. On failure
     * the resolved error is logged and the new session is ended. On success the flow stops here
     * and resumes in continueSession once a request passes firstReviseMonitor.
     */
    @Override
    public void runSession(BaseRequest<?> req){
        if (!startSession()) return;

        StageResult<?> submit = balanceRevise.submit(new Task<>(TaskType.StartRevise, null));
        if(!submit.success) {
            log.error("stage {} error={}", balanceRevise.getClass().getSimpleName(), messageResolver.resolve(submit.error));
            endSession();
            return;
        }

        log.info("stage BalanceRevise success, waiting for a response from kafka");
        firstReviseMonitor = SessionMonitorFactory.waitRevise();
    }

    /**
     * Monitors are tried in a fixed order, and at most one step runs per request, because each
     * matching branch returns or is the last one. Since a monitor is nulled before its step, a
     * StageException inside that step leaves the monitor cleared.
     */
    public void continueSession(BaseRequest<?> req)  {
        try {
            if (!isRunning()) return;
            log.info("session is running, stage {}, monitors: {}", currStage.get(), logMonitors(firstReviseMonitor, afterPaymentsSdf4And13Monitor, afterPaymentsReviseMonitor));

            if (firstReviseMonitor != null && isMonitorPassed(firstReviseMonitor, req.getRequestPayload())) {
                firstReviseMonitor = null;
                firstPart();
                return;
            }
            if (afterPaymentsSdf4And13Monitor != null && isMonitorPassed(afterPaymentsSdf4And13Monitor, req.getRequestPayload())) {
                afterPaymentsSdf4And13Monitor = null;
                // When the payment monitor fires, the stage is checked against
                // FormingPaymentInstruction, the last stage firstPart runs before arming this
                // monitor, before finishPart is allowed to run.
                checkStageAndThrow(TaskType.FormingPaymentInstruction);
                finishPart();
                return;
            }
            // finishPart arms this monitor when AgainRevise fails. A matching request reruns
            // finishPart from the second revise, which may arm it again.
            if (afterReviseErrorMonitor != null && isMonitorPassed(afterReviseErrorMonitor, req.getRequestPayload())) {
                afterReviseErrorMonitor = null;
                finishPart();
            }

        } catch (StageException e){
        }
    }

    /**
     * Runs only while the stage is still StartRevise; any other stage is logged and a
     * StageException is raised, which the catch below takes. The stages then run one after another
     * on the current session: revise part 1, deals, obligation creation, admission, pool
     * inclusion, inspection, registers and payment instructions. A StageException from any of them
     * skips the rest.
     */
    private void firstPart(){
        try {
            if (!checkStage(TaskType.StartRevise)) {
                log.error("cannot continue session, current stage is {}", currStage.get());
                throw new StageException();
            }
            runStage(TaskType.StartRevisePart1, currSession.getId(), balanceRevise);

            DealsPreparePayload payload = new DealsPreparePayload();
            payload.setSessionId(currSession.getId());
            // The executions selected by the afterPropertiesSet filters are the only stage output
            // passed on as the next stage's payload.
            StageResult<List<ExecutionCommon>> dealsPreparationResult = runStage(TaskType.DealsPrepare, payload, dealsPrepare);
            runStage(TaskType.RequirementsAndObligationsCreate, dealsPreparationResult.getStageResult(), requirementsAndObligationCreation);
            runStage(TaskType.ObligationsAdmission, currSession.getId(), obligationsAdmission);

            InclusionToPoolPayload inclusionToPoolPayload = new InclusionToPoolPayload();
            inclusionToPoolPayload.setSessionType(currSession.getSessionType());
            inclusionToPoolPayload.setSessionId(currSession.getId());
            runStage(TaskType.InclusionToPool, inclusionToPoolPayload, inclusionObligations);

            InspectionPoolPayload companyIdPayload = new InspectionPoolPayload();
            companyIdPayload.setProcessedCompanyId(currSession.getCompanyId());
            companyIdPayload.setSessionId(currSession.getId());
            runStage(TaskType.InspectionObligations, companyIdPayload, inspectionObligations);

            FormingRegistersOnOSPayload payload1 = new FormingRegistersOnOSPayload();
            payload1.setSessionId(currSession.getId());
            runStage(TaskType.FormingRegistersOnOS, payload1, formingRegistersOnOS);

            StageResult<Collection<PaymentInstruction>> paymentResult = null;
            FormingPaymentInstructionPayload payload2 = new FormingPaymentInstructionPayload();
            payload2.setSessionId(currSession.getId());
            paymentResult = runStage(TaskType.FormingPaymentInstruction, payload2, formingPaymentInstruction);

            // With no payment instructions, the session finishes within this same call. With, say,
            // 3 instructions, it arms the step-7 monitor for FOND, logs the count 3 and waits for
            // a matching request.
            if (paymentResult.getStageResult().isEmpty()) {
                log.info("no payment instructions were created");
                finishPart();
            } else {
                afterPaymentsSdf4And13Monitor = SessionMonitorFactory.waitStep7(section());
                log.info("created {} PaymentInstructions, waiting for {}", paymentResult.getStageResult().size(), afterPaymentsSdf4And13Monitor.allConditions());
            }
        } catch (StageException e){
        }
    }

    /**
     * Reached from firstPart and from two branches of continueSession. AgainRevise runs with an
     * extra false argument, and its result is checked here. If it failed, the revise-error monitor
     * is armed and the method returns with the session still open. Otherwise FinishingSession,
     * EndStageNotification and endSession follow in that order.
     */
    public void finishPart() {
        try {
            StageResult<Object> reviseRes = runStage(TaskType.AgainRevise, currSession.getId(), balanceRevise, false);
            if (!reviseRes.isSuccess()) {
                afterReviseErrorMonitor = SessionMonitorFactory.waitReviseError(section());
                log.warn("{} stage error, created monitor for {}", TaskType.AgainRevise, afterReviseErrorMonitor.allConditions());
                return;
            }

            FinishingSessionPayload payload = new FinishingSessionPayload();
            payload.setSessionId(currSession.getId());
            payload.setPr("0");
            runStage(TaskType.FinishingSession, payload, finishingSession);

            EndStageNotificationPayload payload1 = new EndStageNotificationPayload();
            // The section comes from the stored session record, which startSession set to FOND.
            payload1.setSection(currSession.getSection());
            payload1.setSessionId(currSession.getId());
            runStage(TaskType.EndStageNotification, payload1, endStageNotification);

            endSession();
        } catch (StageException e) {
        }
    }

    private void sendSdf56(){
        runStage(TaskType.FormingPaymentInstruction, balanceRevise);
        afterPaymentsReviseMonitor = SessionMonitorFactory.waitRevise();
    }

    /**
     * Checking and setting currStage inside one block locked on currStage keeps two concurrent
     * callers from both seeing no stage and both creating a session. The record is inserted into
     * the session grid before currSession and then currStage are assigned. The clearing date comes
     * from the JVM default time zone.
     */
    private boolean startSession(){
        synchronized(currStage) {
            if (currStage.get() != null) {
                log.info("already running session.id={}", currSession.getId());
                return false;
            }

            TaskType startStatus = TaskType.StartRevise;
            Session newSession = new Session();
            newSession.setSection(Section.FOND.getKey());
            newSession.setSessionType(sessionType().getKey());
            newSession.setSessionStatus(startStatus.getKey());
            newSession.setWorkflowStatus(SessionStatus.ACTV.getKey());
            newSession.setClearingDate(LocalDate.now());
            newSession.setCreated(Instant.now());
            sessionImdg.insert(newSession);
            currSession = newSession;
            log.info("started new session.id={}", currSession.getId());
            currStage.set(startStatus);
        }
        return true;
    }

    /**
     * Used for the monitors created in this class and for configuring the inspection and finishing
     * stages.
     */
    @Override
    protected Section section() {
        return Section.FOND;
    }

    /**
     * Written into each new session record and passed to the inclusion and finishing stages.
     */
    @Override
    protected SessionType sessionType() {
        return SessionType.IPO0;
    }
}
