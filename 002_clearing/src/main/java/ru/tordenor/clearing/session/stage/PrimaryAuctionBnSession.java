/*
 * Runs an IPOB clearing session for the FOND section through the same chain of stage components as
 * PrimaryAuctionB0Session. The differences are that it selects executions whose settlement code is
 * B followed by two digits, and that its finishing part skips the second balance revise.
 * runSession creates and stores the session record and submits the opening revise. continueSession
 * routes each later request to firstPart or finishPart through whichever monitor the request
 * satisfies. Inherited currSession and currStage, plus the monitor fields, hold the progress
 * between requests.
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
public class PrimaryAuctionBnSession extends AbstractSession implements InitializingBean {
    private final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * Stage components that firstPart and finishPart pass to runStage together with a TaskType and
     * a payload; afterPropertiesSet sets filters or section and type on some of them.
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
     * Resolved once by name; only its predicate builder is used, to build the deal filters.
     */
    private final Imdg<ExecutionFond> executionFondImdg;
    /**
     * Read once in afterPropertiesSet and copied into an array, so later changes to what the
     * supplier returns do not affect the filter.
     */
    private final Supplier<List<String>> marketCodes;

    /**
     * Each monitor, while non-null, describes a request the session is waiting for. The matching
     * branch in continueSession sets it back to null before acting, so the same request is not
     * handled twice.
     */
    private SessionMonitor firstReviseMonitor;
    private SessionMonitor afterPaymentsSdf4And13Monitor;
    private SessionMonitor afterPaymentsReviseMonitor;
    private SessionMonitor afterReviseErrorMonitor;

    public PrimaryAuctionBnSession(ImdgProvider imdgProvider,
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
     * The filters and settings are applied to the stage components before the grid wait.
     * initSessionIfPresent is called only after waitAvailable returns.
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        dealsPrepare.searchForExecutions(ExecutionType.ExecutionFond);
        ImdgPredicateBuilder execFondPb = executionFondImdg.predicateBuilder();
        // The anchored pattern needs "B" plus exactly two digits: "B05" and "B12" match, while
        // "B0", "B123" and "b05" do not.
        dealsPrepare.addExecutionFondCondition(execFondPb.regex("settlementCode", "^B\\d{2}$"));
        dealsPrepare.addExecutionFondCondition(execFondPb.in("market", marketCodes.get().toArray(new String[0])));
        inclusionObligations.setSessionType(sessionType());
        inspectionObligations.setSection(section());
        finishingSession.setSection(section());
        finishingSession.setSessionType(sessionType());

        imdgProvider.waitAvailable();
        initSessionIfPresent();
    }

    /**
     * Does nothing when startSession reports a session already in progress. The opening revise is
     * submitted directly, with a null payload. If it fails, the error is logged with its resolved
     * text and the new session is ended. If it succeeds, the only effect is arming
     * firstReviseMonitor, and the remaining stages wait for continueSession.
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
     * Requests are ignored while no session is running. The branches are checked in order, and the
     * first one whose monitor matches runs its step and returns, so one request advances the
     * session by at most one step.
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
                // The step-7 branch first checks that the stage is FormingPaymentInstruction, the
                // stage firstPart leaves off at before arming this monitor.
                checkStageAndThrow(TaskType.FormingPaymentInstruction);
                finishPart();
                return;
            }
            // Matches only while afterReviseErrorMonitor is set; a match clears it and calls
            // finishPart.
            if (afterReviseErrorMonitor != null && isMonitorPassed(afterReviseErrorMonitor, req.getRequestPayload())) {
                afterReviseErrorMonitor = null;
                finishPart();
            }

        } catch (StageException e){
        }
    }

    /**
     * Proceeds only from stage StartRevise and otherwise raises StageException, which the catch
     * below takes. The stages run in a fixed sequence, each taking the current session's id or a
     * payload built from the session record. The deal-preparation output becomes the
     * obligation-creation payload, and the inspection payload also carries the session's company
     * id.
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
            // The executions returned here are the ones matching the B-plus-two-digits and market
            // filters set in afterPropertiesSet.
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

            // For example, an empty collection finishes the session in this same call. Five
            // instructions instead arm the step-7 monitor for FOND and log the count 5 before
            // returning.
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
     * Called from firstPart and from continueSession. It goes straight to FinishingSession with pr
     * "0", then sends the end-of-stage notification for the session's stored section, and ends the
     * session last. There is no second revise here, unlike the B0 session.
     */
    public void finishPart() {
        try {
            FinishingSessionPayload payload = new FinishingSessionPayload();
            payload.setSessionId(currSession.getId());
            payload.setPr("0");
            runStage(TaskType.FinishingSession, payload, finishingSession);

            EndStageNotificationPayload payload1 = new EndStageNotificationPayload();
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
     * The lock on currStage makes check-and-create atomic for callers of this method, so only one
     * session record is made while a stage is set. The new record is inserted into the session
     * grid before currSession and currStage are updated. The clearing date uses the JVM default
     * time zone.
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
     * Passed to the step-7 monitor and to the inspection and finishing stages.
     */
    @Override
    protected Section section() {
        return Section.FOND;
    }

    /**
     * Recorded on each new session and given to the inclusion and finishing stages in
     * afterPropertiesSet.
     */
    @Override
    protected SessionType sessionType() {
        return SessionType.IPOB;
    }
}
