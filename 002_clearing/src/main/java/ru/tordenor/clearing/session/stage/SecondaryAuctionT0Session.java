/*
 * Runs the FOND-section clearing session of type TRDT as a chain of stages that pauses whenever it
 * must wait for an external reply. runSession creates the session record, submits the first
 * balance revise and then parks a monitor. continueSession is fed later requests and resumes the
 * step that the matching monitor guards. firstPart drives the stages from the first revise part
 * through forming payment instructions, and finishPart runs the second revise, the finishing stage
 * and the end notification before ending the session. The monitor fields, together with the
 * inherited currStage and currSession, are the state shared between these calls.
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

/**
 * Вторичный аукцион T0
 */
@Service
public class SecondaryAuctionT0Session extends AbstractSession implements InitializingBean {

    private final Logger log = LoggerFactory.getLogger(this.getClass());

    /**
     * Stage components are injected here and invoked through runStage or submit; several of them
     * also get section, session type and filters configured once in afterPropertiesSet.
     */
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

    /**
     * Obtained from the provider in the constructor and used only to build the predicates that
     * narrow which ExecutionFond records dealsPrepare picks up.
     */
    private final Imdg<ExecutionFond> executionFondImdg;
    /**
     * Read once in afterPropertiesSet, so the market filter on dealsPrepare holds the list as it
     * was at startup.
     */
    private final Supplier<List<String>> marketCodes;

    /**
     * Each monitor is non-null only while the session waits for the event it describes;
     * continueSession sets it back to null before resuming, so a repeated message cannot run the
     * same step twice.
     */
    private SessionMonitor firstReviseMonitor;
    private SessionMonitor afterPaymentsSdf4And13Monitor;
    private SessionMonitor afterPaymentsReviseMonitor;
    private SessionMonitor afterReviseErrorMonitor;

    public SecondaryAuctionT0Session(
            ImdgProvider imdgProvider,
            BalanceRevise balanceRevise,
            DealsPrepare dealsPrepare,
            RequirementsAndObligationCreation requirementsAndObligationCreation,
            ObligationAdmission obligationsAdmission,
            InclusionObligations inclusionObligations,
            FormingRegistersOnOS formingRegistersOnOS,
            FormingPaymentInstructionAssets formingPaymentInstructionAssets,
            UnlockResources unlockResources,
            FinishingSession finishingSession,
            EndStageNotification endStageNotification,
            IMessageResolver messageResolver,
            InspectionObligations inspectionObligations,
            @Qualifier("marketCodesForT0") Supplier<List<String>> marketCodes
    ) {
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
        this.inspectionObligations = inspectionObligations;
        this.marketCodes = marketCodes;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Filters for dealsPrepare are registered before the IMDG wait and before any session is
        // resumed, so the first DealsPrepare stage already sees them.
        dealsPrepare.searchForExecutions(ExecutionType.ExecutionFond);
        ImdgPredicateBuilder execFondPb = executionFondImdg.predicateBuilder();
        // The regex keeps only executions whose settlementCode starts with T0; for example, a code
        // of T0AB passes and one of B0AB does not.
        dealsPrepare.addExecutionFondCondition(
                execFondPb.regex("settlementCode", "^T0.*$")
        );
        // Combined with the settlementCode condition, an execution must also have a market that
        // appears in the injected list; an empty list would leave the in-condition with no values.
        dealsPrepare.addExecutionFondCondition(
                execFondPb.in("market", marketCodes.get().toArray(new String[0]))
        );
        // Section and session type are pushed into the shared stage components so that their work
        // is scoped to this flow.
        inclusionObligations.setSessionType(sessionType());
        inspectionObligations.setSection(section());
        finishingSession.setSection(section());
        finishingSession.setSessionType(sessionType());
        // initSessionIfPresent runs only after the IMDG reports it is available.
        imdgProvider.waitAvailable();
        initSessionIfPresent();
    }

    @Override
    public void runSession(BaseRequest<?> req) {
        // startSession returns false when a stage is already set, so a second launch while this
        // flow is running does nothing.
        if (!startSession()) {
            return;
        }

        StageResult<?> submit = balanceRevise.submit(new Task<>(TaskType.StartRevise, null));
        // If the revise cannot even be submitted, the session is ended at once; otherwise the flow
        // waits for the revise reply, which continueSession later matches against
        // firstReviseMonitor.
        if (!submit.success) {
            log.error("stage {} error={}", balanceRevise.getClass().getSimpleName(), messageResolver.resolve(submit.error));
            endSession();
        } else {
            log.info("stage BalanceRevise success, waiting for a response from kafka");
            firstReviseMonitor = SessionMonitorFactory.waitRevise();
        }
    }

    /**
     * Each incoming request advances at most one step, because the monitors are tested in order
     * and only the first match runs. A StageException thrown by a stage or by the stage check ends
     * the call quietly, and the session keeps its current stage.
     */
    public void continueSession(BaseRequest<?> req) {
        try {
            if (!isRunning()) {
                return;
            }
            log.info("session is running, stage {}, monitors: {}",
                    currStage.get(), logMonitors(firstReviseMonitor, afterPaymentsSdf4And13Monitor, afterPaymentsReviseMonitor)
            );

            if (firstReviseMonitor != null && isMonitorPassed(firstReviseMonitor, req.getRequestPayload())) {
                firstReviseMonitor = null;
                firstPart();
            } else if (afterPaymentsSdf4And13Monitor != null && isMonitorPassed(afterPaymentsSdf4And13Monitor, req.getRequestPayload())) {
                afterPaymentsSdf4And13Monitor = null;
                // Resumes only if the current stage is still FormingPaymentInstruction, the last
                // stage firstPart ran before it parked this monitor.
                checkStageAndThrow(TaskType.FormingPaymentInstruction);
                finishPart();
            } else if (afterReviseErrorMonitor != null && isMonitorPassed(afterReviseErrorMonitor, req.getRequestPayload())) {
                afterReviseErrorMonitor = null;
                // A revise error monitor leads back to finishPart, so the AgainRevise stage is
                // retried until it succeeds.
                finishPart();
            }
        } catch (StageException e) {
            // nothing to do
        }
    }

    /**
     * Runs the stages in a fixed order, where each later stage uses the session id or the result
     * of an earlier one; DealsPrepare output is passed straight into obligation creation. An
     * exception from any stage skips all of the remaining stages.
     */
    private void firstPart() {
        try {
            // Guards against a reply arriving when the session is no longer in its StartRevise
            // stage.
            if (!checkStage(TaskType.StartRevise)) {
                log.error("cannot continue session, current stage is {}", currStage.get());
                throw new StageException();
            }

            runStage(TaskType.StartRevisePart1, currSession.getId(), balanceRevise);
            DealsPreparePayload payload = new DealsPreparePayload();
            payload.setSessionId(currSession.getId());
            StageResult<List<ExecutionCommon>> dealsPreparationResult = runStage(TaskType.DealsPrepare, payload, dealsPrepare);
            runStage(TaskType.RequirementsAndObligationsCreate, dealsPreparationResult.getStageResult(), requirementsAndObligationCreation);
            runStage(TaskType.ObligationsAdmission, currSession.getId(), obligationsAdmission);

            InclusionToPoolPayload inclusionToPoolPayload = new InclusionToPoolPayload();
            inclusionToPoolPayload.setSessionType(currSession.getSessionType());
            inclusionToPoolPayload.setSessionId(currSession.getId());
            runStage(TaskType.InclusionToPool, inclusionToPoolPayload, inclusionObligations);

            InspectionPoolPayload companyIdPayload = new InspectionPoolPayload();
            companyIdPayload.setSessionId(currSession.getId());
            companyIdPayload.setProcessedCompanyId(currSession.getCompanyId());
            runStage(TaskType.InspectionObligations, companyIdPayload, inspectionObligations);


            FormingRegistersOnOSPayload payload1 = new FormingRegistersOnOSPayload();
            payload1.setSessionId(currSession.getId());
            runStage(TaskType.FormingRegistersOnOS, payload1, formingRegistersOnOS);

            StageResult<PaymentInfo> paymentResult = null;
            FormingPaymentInstructionPayload payload2 = new FormingPaymentInstructionPayload();
            payload2.setSessionId(currSession.getId());
            paymentResult = runStage(TaskType.FormingPaymentInstruction, payload2, formingPaymentInstructionAssets);
            // With no payment instructions there is nothing to wait for, so the finishing part
            // runs in the same call; otherwise the flow parks on the step-7 monitor for this
            // section.
            if (paymentResult.getStageResult().getPaymentInstructions().isEmpty()) {
                log.info("no payment instructions were created");
                finishPart();
            } else {
                afterPaymentsSdf4And13Monitor = SessionMonitorFactory.waitStep7(section());
                log.info("created {} PaymentInstructions, waiting for {}",
                        paymentResult.getStageResult().getPaymentInstructions().size(), afterPaymentsSdf4And13Monitor.allConditions()
                );
            }
        } catch (StageException se) {
            // nothing to do
        }
    }

    /**
     * Public so that it can run directly after firstPart or later from continueSession.
     * AgainRevise success is checked here: a failure parks afterReviseErrorMonitor instead of
     * finishing, and endSession is reached only after the revise, finishing and notification
     * stages have all run.
     */
    public void finishPart() {
        try {
            StageResult<Object> reviseRes = runStage(TaskType.AgainRevise, currSession.getId(), balanceRevise, false);
            if (!reviseRes.isSuccess()) {
                afterReviseErrorMonitor = SessionMonitorFactory.waitReviseError(section());
                log.warn("{} stage error, created monitor for {}", TaskType.AgainRevise, afterReviseErrorMonitor.allConditions());
            } else {
                FinishingSessionPayload payload = new FinishingSessionPayload();
                payload.setSessionId(currSession.getId());
                payload.setPr("1");

                runStage(TaskType.FinishingSession, payload, finishingSession);

                EndStageNotificationPayload payload1 = new EndStageNotificationPayload();
                payload1.setSection(currSession.getSection());
                payload1.setSessionId(currSession.getId());

                runStage(TaskType.EndStageNotification, payload1, endStageNotification);
                endSession();
            }
        } catch (StageException se) {
            // nothing to do
        }
    }

    private void sendSdf56() {
        runStage(TaskType.FormingPaymentInstruction, balanceRevise);
        afterPaymentsReviseMonitor = SessionMonitorFactory.waitRevise();
    }

    private boolean startSession() {
        // Locking on currStage makes the check and the creation of the session one step, so two
        // concurrent launches cannot both see a null stage and both insert a session.
        synchronized (currStage) {
            if (currStage.get() != null) {
                log.info("already running session.id={}", currSession.getId());
                return false;
            }

            // The new record is stored with FOND section, this flow's type, StartRevise as session
            // status, ACTV as workflow status and today's clearing date.
            TaskType startStatus = TaskType.StartRevise;
            Session newSession = new Session();
            newSession.setSection(Section.FOND.getKey());
            newSession.setSessionType(sessionType().getKey());
            newSession.setSessionStatus(startStatus.getKey());
            newSession.setWorkflowStatus(SessionStatus.ACTV.getKey());
            LocalDate now = LocalDate.now();
            newSession.setClearingDate(now);
            newSession.setCreated(Instant.now());
            sessionImdg.insert(newSession);
            this.currSession = newSession;
            log.info("started new session.id={}", currSession.getId());
            // currStage is set last, after the record is stored and currSession is assigned; while
            // it stays null, a later call may start a session again.
            currStage.set(TaskType.StartRevise);
            return true;
        }
    }

    @Override
    protected Section section() {
        return Section.FOND;
    }

    @Override
    protected SessionType sessionType() {
        return SessionType.TRDT;
    }
}
