/*
 * Runs a clearing session of type UNIT for section MULT as a chain of stages that is split by
 * waits for outside replies. runSession opens a session only when none is active, submits a
 * balance revise and leaves a monitor behind. Each later request goes to continueSession, which
 * checks the pending monitors against the request payload and resumes with firstPart or
 * finishPart. firstPart runs the stages from deal preparation through payment instructions, and
 * finishPart repeats the revise and then finishes the session. The current stage, the current
 * session and the monitor fields carry the state between calls, and afterPropertiesSet must
 * configure the stages before any session runs.
 */
package ru.tordenor.clearing.session.stage;

import java.time.Instant;
import java.time.LocalDate;
import java.util.List;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.ObjectFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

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
import ru.tordenor.clearing.session.stage.impl.InspectionObligationsDepositReturn;
import ru.tordenor.clearing.session.stage.impl.ObligationAdmission;
import ru.tordenor.clearing.session.stage.impl.PaymentInfo;
import ru.tordenor.clearing.session.stage.impl.RequirementsAndObligationCreationCompound;
import ru.tordenor.clearing.session.stage.impl.UnlockResources;
import ru.tordenor.clearing.session.stage.impl.compound.CompoundStageDealsPrepare;
import ru.tordenor.clearing.session.stage.monitor.SessionMonitor;
import ru.tordenor.clearing.session.stage.monitor.SessionMonitorFactory;
import ru.tordenor.clearing.session.stage.task.DealsPreparePayload;
import ru.tordenor.clearing.session.stage.task.FinishingSessionPayload;
import ru.tordenor.clearing.session.stage.task.FormingPaymentInstructionPayload;
import ru.tordenor.clearing.session.stage.task.FormingRegistersOnOSPayload;
import ru.tordenor.clearing.session.stage.task.InclusionToPoolPayload;
import ru.tordenor.clearing.session.stage.task.InspectionPoolPayload;
import ru.tordenor.clearing.session.stage.task.RequirementsAndObligationCreationCompoundPayload;
import ru.tordenor.clearing.session.stage.task.result.DealsPrepareCompoundResult;
import ru.tordenor.platform.classes.base.interfaces.ExecutionType;
import ru.tordenor.platform.enumeration.Section;
import ru.tordenor.platform.enumeration.SessionStatus;
import ru.tordenor.platform.enumeration.SessionType;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;

@Service
public class UnitedSession extends AbstractSession implements InitializingBean {

    private final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * A single revise stage serves three steps: the initial StartRevise submit, StartRevisePart1
     * in firstPart and AgainRevise in finishPart.
     */
    private final BalanceRevise balanceRevise;

    /**
     * The three deal-preparation fields share one type, but each gets its own execution type and
     * filters in afterPropertiesSet and they run together inside one compound stage.
     */
    private final DealsPrepare dealsPrepareCurrency;
    private final DealsPrepare dealsPrepareTRDT;
    private final DealsPrepare dealsPrepareFinal;

    private final RequirementsAndObligationCreationCompound requirementsAndObligationCreation;
    private final ObligationAdmission obligationsAdmission;
    private final InclusionObligations inclusionObligations;
    private final InspectionObligationsDepositReturn inspectionObligationsReturn;
    private final InspectionObligations inspectionObligations;
    private final FormingRegistersOnOS formingRegistersOnOS;
    private final FormingPaymentInstructionAssets formingPaymentInstructionAssets;
    private final UnlockResources unlockResources;

    private final FinishingSession finishingSession;
    private final EndStageNotification endStageNotification;
    /**
     * The grid map of fund executions, used here only to build predicates for the deal-preparation
     * filters.
     */
    private final Imdg<ExecutionFond> executionFondImdg;
    /**
     * The market code lists are read from these suppliers once, during afterPropertiesSet, so
     * changes made to them later do not reach the filters.
     */
    private final Supplier<List<String>> marketCodesTrdt;
    private final Supplier<List<String>> marketCodesCurr;

    /**
     * Pending waits for outside replies. A non-null monitor means the session is paused at that
     * point, and continueSession sets a monitor back to null before it acts, so the same reply
     * cannot resume the session twice.
     */
    private SessionMonitor firstReviseMonitor;
    private SessionMonitor afterPaymentsSdf4And13Monitor;
    private SessionMonitor afterPaymentsReviseMonitor;
    private SessionMonitor afterReviseErrorMonitor;

    public UnitedSession(ImdgProvider imdgProvider, BalanceRevise balanceRevise,
                         ObjectFactory<DealsPrepare> deals, RequirementsAndObligationCreationCompound requirementsAndObligationCreation,
                         ObligationAdmission obligationsAdmission,
                         InclusionObligations inclusionObligations, InspectionObligationsDepositReturn inspectionObligationsReturn,
                         FormingRegistersOnOS formingRegistersOnOS, FormingPaymentInstructionAssets formingPaymentInstructionAssets,
                         UnlockResources unlockResources, FinishingSession finishingSession,
                         EndStageNotification endStageNotification,
                         IMessageResolver messageResolver, InspectionObligations inspectionObligations,
                         @Qualifier("marketCodesForCurr") Supplier<List<String>> marketCodesCurr,
                         @Qualifier("marketCodesForT0") Supplier<List<String>> marketCodesTrdt) {
        super(imdgProvider, messageResolver);
        this.balanceRevise = balanceRevise;

        // Three calls to the factory fill the three deal-preparation fields that
        // afterPropertiesSet configures separately.
        this.dealsPrepareCurrency = deals.getObject();
        this.dealsPrepareTRDT = deals.getObject();
        this.dealsPrepareFinal = deals.getObject();

        this.requirementsAndObligationCreation = requirementsAndObligationCreation;
        this.obligationsAdmission = obligationsAdmission;
        this.inclusionObligations = inclusionObligations;
        this.inspectionObligationsReturn = inspectionObligationsReturn;
        this.formingRegistersOnOS = formingRegistersOnOS;
        this.formingPaymentInstructionAssets = formingPaymentInstructionAssets;
        this.unlockResources = unlockResources;
        this.finishingSession = finishingSession;
        this.endStageNotification = endStageNotification;
        this.executionFondImdg = imdgProvider.getImdg("Map_ExecutionFond", ExecutionFond.class);
        this.inspectionObligations = inspectionObligations;
        this.marketCodesTrdt = marketCodesTrdt;
        this.marketCodesCurr = marketCodesCurr;
    }

    /**
     * Настройка фаз клиринговой сессии
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        // Currency executions need a settlement code that starts with T0 (the regex matches "T0"
        // or "T0ABC" but not "T1") and a market in the currency market list. The list is turned
        // into an array for the in-predicate.
        dealsPrepareCurrency.searchForExecutions(ExecutionType.ExecutionCurrency);
        ImdgPredicateBuilder pb = executionFondImdg.predicateBuilder();
        dealsPrepareCurrency.addExecutionCurrencyCondition(pb.regex("settlementCode", "^T0.*$"));
        dealsPrepareCurrency.addExecutionCurrencyCondition(pb.in("market", marketCodesCurr.get().toArray(new String[0])));

        // Fund executions use a second predicate builder with the same T0 settlement rule,
        // filtered against the T0 market list.
        dealsPrepareTRDT.searchForExecutions(ExecutionType.ExecutionFond);
        ImdgPredicateBuilder execFondPb = executionFondImdg.predicateBuilder();
        dealsPrepareTRDT.addExecutionFondCondition(execFondPb.regex("settlementCode", "^T0.*$"));
        dealsPrepareTRDT.addExecutionFondCondition(execFondPb.in("market", marketCodesTrdt.get().toArray(new String[0])));

        // Deposit executions are filtered only by a first-leg settlement code that starts with T0,
        // with no market restriction.
        dealsPrepareFinal.searchForExecutions(ExecutionType.ExecutionDeposit);
        dealsPrepareFinal.addExecutionDepositCondition(pb.regex("firstLegSettlementCode", "^T0.*$"));

        // Pushes this session's fixed type and section into the stages that need them, so these
        // calls must finish before any session starts.
        inclusionObligations.setSessionType(sessionType());
        inspectionObligationsReturn.setSessionType(sessionType());

        inspectionObligations.setSection(section());
        inspectionObligations.setSessionType(sessionType());
        formingPaymentInstructionAssets.setSessionType(sessionType());
        finishingSession.setSection(section());
        finishingSession.setSessionType(sessionType());

        // Blocks until the grid provider reports that it is available, so initSessionIfPresent
        // runs against a reachable grid.
        imdgProvider.waitAvailable();
        initSessionIfPresent();
    }

    @Override
    public void runSession(BaseRequest<?> req) {
        // A false result means a session is already active, and the request is then ignored.
        if (!startSession()) {
            return;
        }
        // The first revise is submitted directly, not through runStage. When it fails, the session
        // ends at once. When it succeeds, the session pauses until a request satisfies the revise
        // monitor.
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
     * Entry point for replies while a session is paused. It does nothing unless a session is
     * running. At most one branch runs per request, checked in a fixed order: the first revise,
     * then payment confirmation, then retry after a revise error.
     */
    public void continueSession(BaseRequest<?> req) {
        try {
            if (!isRunning()) {
                return;
            }
            log.info("session is running, stage {}, monitors: {}", currStage.get(),
                    logMonitors(firstReviseMonitor, afterPaymentsSdf4And13Monitor, afterPaymentsReviseMonitor));
            if (firstReviseMonitor != null && isMonitorPassed(firstReviseMonitor, req.getRequestPayload())) {
                firstReviseMonitor = null;
                firstPart();
            } else if (afterPaymentsSdf4And13Monitor != null && isMonitorPassed(afterPaymentsSdf4And13Monitor, req.getRequestPayload())) {
                afterPaymentsSdf4And13Monitor = null;
                checkStageAndThrow(TaskType.FormingPaymentInstruction);
                finishPart();
            } else if (afterReviseErrorMonitor != null && isMonitorPassed(afterReviseErrorMonitor, req.getRequestPayload())) {
                afterReviseErrorMonitor = null;
                finishPart();
            }
        } catch (StageException ex) {
            // a failed stage stops further processing
        }
    }

    /**
     * Runs the main stages in a fixed order, and each one depends on the data or state produced by
     * the one before it. A StageException from any step stops the rest of the chain, and no new
     * monitor is set because the revise monitor was already cleared.
     */
    private void firstPart() {
        try {
            // The session must still be at StartRevise. If it is not, the chain stops before any
            // stage runs.
            if (!checkStage(TaskType.StartRevise)) {
                log.error("cannot continue session, current stage is {}", currStage.get());
                throw new StageException();
            }

            runStage(TaskType.StartRevisePart1, currSession.getId(), balanceRevise);

            DealsPreparePayload payload = new DealsPreparePayload();
            payload.setSessionId(currSession.getId());

            // The three deal-preparation stages run as one compound stage, and their combined
            // result becomes the payload for creating requirements and obligations.
            StageResult<DealsPrepareCompoundResult> dealsPreparationResult = runStage(
                    TaskType.DealsPrepare, payload, new CompoundStageDealsPrepare(dealsPrepareTRDT, dealsPrepareCurrency, dealsPrepareFinal));
            RequirementsAndObligationCreationCompoundPayload p =
                    RequirementsAndObligationCreationCompoundPayload.create(dealsPreparationResult.getStageResult());
            runStage(TaskType.RequirementsAndObligationsCreate, p, requirementsAndObligationCreation);

            runStage(TaskType.ObligationsAdmission, currSession.getId(), obligationsAdmission);


            // The payload carries both the session id and the session type.
            InclusionToPoolPayload inclusionToPoolPayload = new InclusionToPoolPayload();
            inclusionToPoolPayload.setSessionType(currSession.getSessionType());
            inclusionToPoolPayload.setSessionId(currSession.getId());
            runStage(TaskType.InclusionToPool, inclusionToPoolPayload, inclusionObligations);
            // Inspection runs on behalf of the session's company, taken from the current session.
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
            paymentResult =
                    runStage(TaskType.FormingPaymentInstruction, payload2, formingPaymentInstructionAssets);

            // With no payment instructions there is nothing to wait for, so the session goes
            // straight to finishPart. Otherwise it pauses until replies arrive for each SDF type
            // that the payment stage reported.
            if (paymentResult.getStageResult().getPaymentInstructions().isEmpty()) {
                log.info("no payment instructions were created");
                finishPart();
            } else {
                afterPaymentsSdf4And13Monitor = SessionMonitorFactory.waitStep7Unit(
                        paymentResult.getStageResult().getSdfTypes());
                log.info("created {} PaymentInstructions, waiting for {}",
                        paymentResult.getStageResult().getPaymentInstructions().size(), afterPaymentsSdf4And13Monitor.allConditions());
            }
        } catch (StageException ex) {
            // a failed stage stops further processing
        }
    }

    /**
     * Repeats the balance revise and then finishes the session. It is reached from firstPart or
     * from continueSession.
     */
    public void finishPart() {
        try {
            // The result is checked here rather than left to end the chain. On failure a
            // section-specific error monitor is stored and the method returns while the session
            // stays running, so a later matching request can retry through continueSession.
            StageResult<Object> reviseRes = runStage(TaskType.AgainRevise, currSession.getId(), balanceRevise, false);
            if (!reviseRes.isSuccess()) {
                afterReviseErrorMonitor = SessionMonitorFactory.waitReviseError(section());
                log.warn("{} stage error, created monitor for {}", TaskType.AgainRevise, afterReviseErrorMonitor.allConditions());
                return;
            }

            FinishingSessionPayload payload = new FinishingSessionPayload();
            payload.setSessionId(currSession.getId());
            // The finishing payload always carries "1" in pr.
            payload.setPr("1");
            runStage(TaskType.FinishingSession, payload, finishingSession);

            // endSession runs only after the FinishingSession stage returns, so a failure there
            // skips it.
            endSession();
        } catch (StageException ex) {
            // a failed stage stops further processing
        }
    }

    private void sendSdf56() {
        runStage(TaskType.FormingPaymentInstruction, balanceRevise);
        afterPaymentsReviseMonitor = SessionMonitorFactory.waitRevise();
    }

    /**
     * Synchronizing on the shared stage holder makes the check for a running session and the claim
     * of a new one a single step. Two concurrent calls cannot both create sessions.
     */
    private boolean startSession() {
        synchronized (currStage) {
            if (currStage.get() != null) {
                log.info("already running session.id={}", currSession.getId());
                return false;
            }

            TaskType startStatus = TaskType.StartRevise;

            // The new session record takes its section, type, start status StartRevise, workflow
            // status ACTV, today's clearing date and creation instant. It is inserted into the
            // session grid before it becomes currSession.
            Session newSession = new Session();
            newSession.setSection(section().getKey());
            newSession.setSessionType(sessionType().getKey());
            newSession.setSessionStatus(startStatus.getKey());
            newSession.setWorkflowStatus(SessionStatus.ACTV.getKey());
            newSession.setClearingDate(LocalDate.now());
            newSession.setCreated(Instant.now());
            sessionImdg.insert(newSession);
            currSession = newSession;
            log.info("started new session.id={}", currSession.getId());
            // Setting the stage last marks the session as running for later startSession checks.
            currStage.set(TaskType.StartRevise);
            return true;
        }
    }

    /**
     * Fixed section used when configuring stages, when creating sessions and when building the
     * revise-error monitor.
     */
    @Override
    protected Section section() {
        return Section.MULT;
    }

    /**
     * Fixed session type passed to the stages and stored on each new session.
     */
    @Override
    protected SessionType sessionType() {
        return SessionType.UNIT;
    }
}
