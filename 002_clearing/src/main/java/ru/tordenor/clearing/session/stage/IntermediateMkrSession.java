/*
 * Runs one intermediate clearing session for its section as a fixed chain of stages, pausing
 * between parts until matching notifications arrive. runSession creates and stores a new session
 * record and submits the opening balance revise. continueSession is then called with each incoming
 * request and tests it against whichever monitor is armed, resuming either the first part (deals
 * preparation through payment instruction forming) or the finishing part. Between calls the
 * progress lives in currSession, currStage and the monitor fields. afterPropertiesSet must finish
 * before any session runs, because it configures the stage beans and waits for the data grid.
 */
package ru.tordenor.clearing.session.stage;

import java.time.Instant;
import java.time.LocalDate;
import java.util.Collections;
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
import ru.zennonia.classes.statics.data.registry.Registry;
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
import ru.tordenor.platform.enumeration.RegistryStatus;
import ru.tordenor.platform.enumeration.Section;
import ru.tordenor.platform.enumeration.SessionStatus;
import ru.tordenor.platform.enumeration.SessionType;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;

/**
 * Spring singleton, so the monitor fields and the current session state below are shared by every
 * request that reaches this bean.
 */
@Service
public class IntermediateMkrSession extends AbstractSession implements InitializingBean {

    private final Logger log = LoggerFactory.getLogger(getClass());

    private final BalanceRevise balanceRevise;
    private final DealsPrepare dealsPrepare;
    private final RequirementsAndObligationCreation requirementsAndObligationCreation;
    private final ObligationAdmission obligationsAdmission;
    private final InclusionObligations inclusionObligations;
    private final InspectionObligations inspectionObligations;
    private final FormingRegistersOnOS formingRegistersOnOS;
    private final FormingPaymentInstructionAssets formingPaymentInstructionDeals;
    private final UnlockResources unlockResources;
    private final FinishingSession finishingSession;
    private final EndStageNotification endStageNotification;

    /**
     * Grid maps looked up by name in the constructor; the names must match the maps the grid
     * actually holds.
     */
    private final Imdg<ExecutionDeposit> executionDepositImdg;
    private final Supplier<List<String>> marketCodes;
    private final Imdg<Registry> registryImdg;

    /**
     * Each monitor is non-null only while the session waits for its notification, and is set back
     * to null before the part it guards runs.
     */
    private SessionMonitor firstReviseMonitor;
    private SessionMonitor afterPaymentsSdf4Monitor;
    private SessionMonitor afterPaymentsReviseMonitor;
    private SessionMonitor afterReviseErrorMonitor;

    /**
     * The marketCodes supplier is chosen by the "marketCodesForBn" qualifier, since other
     * Supplier<List<String>> beans may exist.
     */
    public IntermediateMkrSession(ImdgProvider imdgProvider,
                                  BalanceRevise balanceRevise,
                                  DealsPrepare dealsPrepare,
                                  RequirementsAndObligationCreation requirementsAndObligationCreation,
                                  ObligationAdmission obligationsAdmission,
                                  InclusionObligations inclusionObligations,
                                  InspectionObligations inspectionObligations,
                                  FormingRegistersOnOS formingRegistersOnOS,
                                  FormingPaymentInstructionAssets formingPaymentInstructionDeals,
                                  UnlockResources unlockResources,
                                  FinishingSession finishingSession,
                                  EndStageNotification endStageNotification,
                                  IMessageResolver messageResolver,
                                  @Qualifier("marketCodesForBn") Supplier<List<String>> marketCodes) {
        super(imdgProvider, messageResolver);
        this.balanceRevise = balanceRevise;
        this.dealsPrepare = dealsPrepare;
        this.requirementsAndObligationCreation = requirementsAndObligationCreation;
        this.obligationsAdmission = obligationsAdmission;
        this.inclusionObligations = inclusionObligations;
        this.inspectionObligations = inspectionObligations;
        this.formingRegistersOnOS = formingRegistersOnOS;
        this.formingPaymentInstructionDeals = formingPaymentInstructionDeals;
        this.unlockResources = unlockResources;
        this.finishingSession = finishingSession;
        this.endStageNotification = endStageNotification;
        this.executionDepositImdg = imdgProvider.getImdg("Map_ExecutionDeposit", ExecutionDeposit.class);
        this.marketCodes = marketCodes;
        this.registryImdg = imdgProvider.getImdg("Map_Registry", Registry.class);
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Registers ExecutionDeposit as the execution type the deals preparation stage looks for.
        dealsPrepare.searchForExecutions(ExecutionType.ExecutionDeposit);
        ImdgPredicateBuilder rgsPrctBuilder = registryImdg.predicateBuilder();
        // Only registries in PROC or MNG status whose value date is today are included. The date
        // is read at each inclusion, when a session runs, not once when the bean is initialised.
        inclusionObligations.addRegistryCondition(() -> rgsPrctBuilder.and(
                rgsPrctBuilder.or(
                        rgsPrctBuilder.equals("registryStatus", RegistryStatus.PROC.getKey()),
                        rgsPrctBuilder.equals("registryStatus", RegistryStatus.MNG.getKey())
                ),
                rgsPrctBuilder.equals("valueDate", LocalDate.now())
        ));

        // The stage beans receive this class's session type and section before any session starts,
        // so their later runs work with MEDM and MKR.
        inclusionObligations.setSessionType(sessionType());
        inspectionObligations.setSessionType(sessionType());
        inspectionObligations.setSection(section());
        formingPaymentInstructionDeals.setSection(section());
        formingPaymentInstructionDeals.setSessionType(sessionType());
        finishingSession.setSessionType(sessionType());

        // Blocks until the grid is reachable, so the session lookup that follows can read it.
        imdgProvider.waitAvailable();

        initSessionIfPresent();
    }

    /**
     * The request argument is not read. If a session is already running, nothing happens. A failed
     * revise submission ends the session at once. A successful one leaves the session waiting on
     * firstReviseMonitor.
     */
    @Override
    public void runSession(BaseRequest<?> req) {
        if (!startSession()) {
            return;
        }
        // The start revise task carries no payload; the revise stage is only asked to begin.
        StageResult<?> submit = balanceRevise.submit(new Task<>(TaskType.StartRevise, null));
        if (!submit.success) {
            log.error("stage {} error={}", balanceRevise.getClass().getSimpleName(), messageResolver.resolve(submit.error));
            endSession();
        } else {
            log.info("stage BalanceRevise success, waiting for a response from kafka");
            firstReviseMonitor = SessionMonitorFactory.waitRevise();
        }
    }

    /**
     * Checks the armed monitors in a fixed order and resumes at most one part per request, because
     * each branch that runs a part returns. A StageException from a guard or a stage stops
     * handling of this request only.
     */
    public void continueSession(BaseRequest<?> req) {
        try {
            if (!isRunning()) {
                return;
            }

            log.info("session is running, stage {}, monitors: {}", currStage.get(), logMonitors(firstReviseMonitor, afterPaymentsSdf4Monitor, afterPaymentsReviseMonitor));

            // The monitor is cleared before firstPart runs, so the same payload arriving again
            // cannot start the first part a second time.
            if (firstReviseMonitor != null && isMonitorPassed(firstReviseMonitor, req.getRequestPayload())) {
                firstReviseMonitor = null;
                firstPart();
                return;
            }

            if (afterPaymentsSdf4Monitor != null && isMonitorPassed(afterPaymentsSdf4Monitor, req.getRequestPayload())) {
                afterPaymentsSdf4Monitor = null;
                // The session must still be at FormingPaymentInstruction, the last stage firstPart
                // runs; otherwise the StageException skips the finishing part.
                checkStageAndThrow(TaskType.FormingPaymentInstruction);
                finishPart();
                return;
            }

            // After a failed repeat revise, the matching error notification retries finishPart,
            // which runs the revise again.
            if (afterReviseErrorMonitor != null && isMonitorPassed(afterReviseErrorMonitor, req.getRequestPayload())) {
                afterReviseErrorMonitor = null;
                finishPart();
            }
        } catch (StageException e) {

        }
    }

    /**
     * Runs the stages in order, each through runStage, and feeds results forward. For example, the
     * executions list returned by DealsPrepare becomes the input of obligation creation. A
     * StageException from any step skips every later step.
     */
    private void firstPart() {
        try {
            // Only a session freshly opened by startSession, whose stage is StartRevise, may enter
            // this part.
            if (!checkStage(TaskType.StartRevise)) {
                log.error("cannot continue session, current stage is {}", currStage.get());
                throw new StageException();
            }

            // The revise stage runs again here with the session id, as the first step after its
            // notification was received.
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
            companyIdPayload.setProcessedCompanyId(currSession.getCompanyId());
            companyIdPayload.setSessionId(currSession.getId());
            // Inspection works on the company id stored on the session record.
            runStage(TaskType.InspectionObligations, companyIdPayload, inspectionObligations);

            FormingRegistersOnOSPayload formingRegistersPayload = new FormingRegistersOnOSPayload();
            formingRegistersPayload.setSessionId(currSession.getId());
            runStage(TaskType.FormingRegistersOnOS, formingRegistersPayload, formingRegistersOnOS);
            StageResult<PaymentInfo> paymentResult = null;
            FormingPaymentInstructionPayload formingPaymentPayload = new FormingPaymentInstructionPayload();
            formingPaymentPayload.setSessionId(currSession.getId());
            // This session passes no returned payment instructions to the forming stage.
            formingPaymentPayload.setPaymentInstructionReturns(Collections.emptyList());
            paymentResult = runStage(TaskType.FormingPaymentInstruction, formingPaymentPayload, formingPaymentInstructionDeals);
            // With 0 instructions nothing is awaited, so the session finishes at once. With, say,
            // 3 instructions a section monitor is armed, and the finish waits for its notification
            // in continueSession.
            if (paymentResult.getStageResult().getPaymentInstructions().isEmpty()) {
                log.info("no payment instructions were created");
                // FinishingSession, EndOfSessionNotification
                finishPart();
            } else {
                afterPaymentsSdf4Monitor = SessionMonitorFactory.waitStep7(section());
                log.info("created {} PaymentInstructions, waiting for {}", paymentResult.getStageResult().getPaymentInstructions().size(), afterPaymentsSdf4Monitor.allConditions());
            }
        } catch (StageException e) {

        }
    }

    /**
     * Called from firstPart and from continueSession. The repeat revise passes false as a fourth
     * argument, and its success is checked here.
     */
    public void finishPart() {
        try {
            StageResult<Object> reviseRes = runStage(TaskType.AgainRevise, currSession.getId(), balanceRevise, false);
            if (!reviseRes.isSuccess()) {
                // wait for the revise error notification, then retry this part
                afterReviseErrorMonitor = SessionMonitorFactory.waitReviseError(section());
                log.warn("{} stage error, created monitor for {}", TaskType.AgainRevise, afterReviseErrorMonitor.allConditions());
                return;
            }

            FinishingSessionPayload payload = new FinishingSessionPayload();
            payload.setSessionId(currSession.getId());
            payload.setPr("4");
            // Finishing runs before the end-of-stage notification, and endSession is called only
            // after both stages have run.
            runStage(TaskType.FinishingSession, payload, finishingSession);

            EndStageNotificationPayload endStagePayload = new EndStageNotificationPayload();
            // The section comes from the stored session record, not from section().
            endStagePayload.setSection(currSession.getSection());
            endStagePayload.setSessionId(currSession.getId());
            runStage(TaskType.EndStageNotification, endStagePayload, endStageNotification);

            endSession();
        } catch (StageException e) {
        }
    }

    /**
     * Runs the FormingPaymentInstruction task through the revise stage, then arms
     * afterPaymentsReviseMonitor to wait for the next revise response.
     */
    private void sendSdf56() {
        runStage(TaskType.FormingPaymentInstruction, balanceRevise);
        afterPaymentsReviseMonitor = SessionMonitorFactory.waitRevise();
    }

    /**
     * Locking on currStage makes the check and the setting of the stage one step, so two
     * concurrent calls cannot both open a session. A non-null stage means a session is already
     * running.
     */
    private boolean startSession() {
        synchronized (currStage) {
            if (currStage.get() != null) {
                log.info("already running session.id={}", currSession.getId());
                return false;
            }

            TaskType startStatus = TaskType.StartRevise;

            // The new record starts at the StartRevise stage with ACTV workflow status, dated
            // today.
            Session newSession = new Session();
            newSession.setSection(section().getKey());
            newSession.setSessionType(sessionType().getKey());
            newSession.setSessionStatus(startStatus.getKey());
            newSession.setWorkflowStatus(SessionStatus.ACTV.getKey());
            newSession.setClearingDate(LocalDate.now());
            newSession.setCreated(Instant.now());

            // The record is stored in the grid before it becomes currSession, and the stage is set
            // last. Other code therefore sees a running stage only once the session exists.
            sessionImdg.insert(newSession);

            currSession = newSession;
            log.info("started new session.id={}", currSession.getId());

            currStage.set(startStatus);
        }

        return true;
    }

    /**
     * Used both when creating the session record and when configuring the stage beans, so changing
     * it affects both.
     */
    @Override
    protected Section section() {
        return Section.MKR;
    }

    @Override
    protected SessionType sessionType() {
        return SessionType.MEDM;
    }
}
