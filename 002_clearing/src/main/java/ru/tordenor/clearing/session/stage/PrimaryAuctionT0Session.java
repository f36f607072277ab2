/*
 * Runs the fund-section T0 primary-auction clearing session as a chain of stage beans, driven by
 * incoming messages. At startup it limits deal preparation to ExecutionFond records whose
 * settlementCode starts with T0 and whose market is in the injected list, then resumes any session
 * already in progress. runSession creates the Session record and submits the first revise. Each
 * later request goes to continueSession, which checks the pending SessionMonitor fields and moves
 * on to firstPart or finishPart. currStage and currSession, inherited from AbstractSession, carry
 * the state between these calls, and firstPart checks the stage before it runs.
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

/**
 * Клиринговая сессия первичного аукциона T0 по фондовой секции.
 */
@Service
public class PrimaryAuctionT0Session extends AbstractSession implements InitializingBean {
    private final Logger log = LoggerFactory.getLogger(getClass());

    private final BalanceRevise balanceRevise;
    private final DealsPrepare dealsPrepare;
    private final RequirementsAndObligationCreation requirementsAndObligationCreation;
    private final ObligationAdmission obligationsAdmission;
    private final InclusionObligations inclusionObligations;
    private final InspectionObligations inspectionObligations;
    private final FormingRegistersOnOS formingRegistersOnOS;
    private final FormingPaymentInstructionSecurities formingPaymentInstruction;
    private final UnlockResources unlockResources; // этот вроде не нужен в данном сценарии
    private final FinishingSession finishingSession;
    private final EndStageNotification endStageNotification;
    private final Imdg<ExecutionFond> executionFondImdg;
    /**
     * Supplier of allowed market codes. It is read only once, in afterPropertiesSet, so later
     * changes to what it returns do not reach the condition already registered.
     */
    private final Supplier<List<String>> marketCodes;

    /**
     * Each monitor field is non-null only while the session waits for a matching incoming request.
     * continueSession clears the field before acting, so the same wait is not answered twice. This
     * one is set after the first revise is submitted and leads to firstPart.
     */
    private SessionMonitor firstReviseMonitor; // revise
    /**
     * Set by firstPart when at least one payment instruction was created. When a request passes
     * it, the session goes on to finishPart.
     */
    private SessionMonitor afterPaymentsSdf4And13Monitor;
    private SessionMonitor afterPaymentsReviseMonitor;
    /**
     * Set by finishPart when the second revise is unsuccessful. When a request passes it,
     * finishPart runs again from the start, which retries the revise.
     */
    private SessionMonitor afterReviseErrorMonitor;

    public PrimaryAuctionT0Session(
            ImdgProvider imdgProvider,
            BalanceRevise balanceRevise,
            DealsPrepare dealsPrepare,
            RequirementsAndObligationCreation requirementsAndObligationCreation,
            ObligationAdmission obligationsAdmission,
            InclusionObligations inclusionObligations,
            FormingRegistersOnOS formingRegistersOnOS,
            FormingPaymentInstructionSecurities formingPaymentInstruction,
            UnlockResources unlockResources,
            FinishingSession finishingSession,
            EndStageNotification endStageNotification,
            IMessageResolver messageResolver,
            InspectionObligations inspectionObligations,
            @Qualifier("marketCodesForT0Primary") Supplier<List<String>> marketCodes
    ) {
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
        // The ExecutionFond map is used here only to get a predicate builder for the
        // deal-selection conditions built in afterPropertiesSet.
        this.executionFondImdg = imdgProvider.getImdg("Map_ExecutionFond", ExecutionFond.class);
        this.inspectionObligations = inspectionObligations;
        this.marketCodes = marketCodes;
    }

    /**
     * Spring calls this once the bean is built. The stage beans are configured first, then the
     * grid is awaited, then initSessionIfPresent runs. This order means a resumed session already
     * sees the T0 filters and the section and session type set here.
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        // @formatter:off
        // условия для конкретной сессии:
        // 1. сделка должна быть сделкой с фондовым НИ
        // 2. расчетный код T0*
        // 3. рынок в списке разрешенных кодов рынков:
        // нужны только сделки с фондовым НИ
        dealsPrepare.searchForExecutions(ExecutionType.ExecutionFond);
        // Both conditions come from the same builder and are added to dealsPrepare separately. The
        // regex accepts any settlementCode starting with T0, for example T0 or T0ABC, and rejects
        // T1.
        ImdgPredicateBuilder execFondPb = executionFondImdg.predicateBuilder();
        // и с кодом T0
        dealsPrepare.addExecutionFondCondition(
                execFondPb.regex("settlementCode", "^T0.*$")
        );
        // The supplier's list is copied into an array once, at startup, for the in predicate on
        // market.
        dealsPrepare.addExecutionFondCondition(
                execFondPb.in("market", marketCodes.get().toArray(new String[0]))
        );
        // вкл. обязательства
        inclusionObligations.setSessionType(sessionType());
        // осм. обязательств
        inspectionObligations.setSection(section());
        // завершение сессии
        finishingSession.setSection(section());
        // тип сессии
        finishingSession.setSessionType(sessionType());
        // @formatter:on
        imdgProvider.waitAvailable();
        // если что-то запущено, продолжить сессию:
        initSessionIfPresent(); 
    }

    /**
     * A new session starts only if none is running. The first revise is submitted directly rather
     * than through runStage. On failure the session is ended at once. On success the method
     * returns, and the rest of the session waits for a request that passes firstReviseMonitor.
     */
    @Override
    public void runSession(BaseRequest<?> req) {
        if (!startSession()) {
            return;
        }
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
     * Entry point for every later request while a session runs. The monitors are checked in a
     * fixed order and at most one branch acts per request. A request that passes no pending
     * monitor is ignored. A StageException stops the call without running later steps.
     */
    public void continueSession(BaseRequest<?> req) {
        try {
            if (!isRunning()) {
                return;
            }
            log.info("session is running, stage {}, monitors: {}", currStage.get(), logMonitors(firstReviseMonitor, afterPaymentsSdf4And13Monitor, afterPaymentsReviseMonitor));
            if (firstReviseMonitor != null
                    && isMonitorPassed(firstReviseMonitor, req.getRequestPayload())) {
                // The monitor is cleared before firstPart, so a repeat of the same response cannot
                // start the first part a second time.
                firstReviseMonitor = null;
                firstPart();
                return;
            }
            // если сформированы какие-то платежные, переходить к следующему этапу сессии
            if (afterPaymentsSdf4And13Monitor != null
                    && isMonitorPassed(afterPaymentsSdf4And13Monitor, req.getRequestPayload())) {
                afterPaymentsSdf4And13Monitor = null;
                //переключение этапов к конкретной завершающей части
                checkStageAndThrow(TaskType.FormingPaymentInstruction);
                finishPart();
                return;
            }
            // после того как упала ошибка ревизии
            if (afterReviseErrorMonitor != null
                    && isMonitorPassed(afterReviseErrorMonitor, req.getRequestPayload())) {
                // Passing this monitor reruns finishPart, starting again from the second revise.
                afterReviseErrorMonitor = null;
                finishPart();
                return;
            }
        } catch (StageException e) {
            // stop processing
            return;
        }
    }

    // @formatter:off
    /**
     * 1. отправить запрос в ревизию
     * 2. получить все актуальные сделки
     * 3. подготовить сделки
     * 4. сформировать обязательства по основным суммам
     * 5. принять поступившие обязательства
     * 6. включить обязательства в пул
     * 7. сформировать регистры по обязательствам
     * 8. сформировать платежные поручения
     */
    private void firstPart() {
        // Runs the stages in the listed order within one call, and results feed forward where
        // needed. The phase runs only while the stage is still StartRevise. If it is not, or if
        // any stage throws StageException, the method stops without starting later stages.
        try {
            if (!checkStage(TaskType.StartRevise)) {
                log.error("cannot continue session, current stage is {}", currStage.get());
                throw new StageException();
            }
            // 1. отправить запрос в ревизию
            runStage(TaskType.StartRevisePart1, currSession.getId(), balanceRevise);
            // 2. получить все актуальные сделки
            // 3. подготовить сделки
            DealsPreparePayload payload = new DealsPreparePayload();
            payload.setSessionId(currSession.getId());
            // The prepared deals list returned here is the only input handed to the
            // RequirementsAndObligationsCreate stage.
            StageResult<List<ExecutionCommon>> dealsPreparationResult = runStage(TaskType.DealsPrepare,
                    payload, dealsPrepare);
            //4. сформировать обязательства
            runStage(TaskType.RequirementsAndObligationsCreate,
                    dealsPreparationResult.getStageResult(), requirementsAndObligationCreation);
            // принять обязательства
            runStage(TaskType.ObligationsAdmission, currSession.getId(), obligationsAdmission);
            // включить обязательства в пул
            InclusionToPoolPayload inclusionToPoolPayload = new InclusionToPoolPayload();
            // Inclusion into the pool receives the session type taken from the stored session, as
            // well as the session id.
            inclusionToPoolPayload.setSessionType(currSession.getSessionType());
            inclusionToPoolPayload.setSessionId(currSession.getId());
            runStage(TaskType.InclusionToPool, inclusionToPoolPayload, inclusionObligations);

            InspectionPoolPayload companyIdPayload = new InspectionPoolPayload();
            // Inspection receives the company id of the current session together with its id.
            companyIdPayload.setProcessedCompanyId(currSession.getCompanyId());
            companyIdPayload.setSessionId(currSession.getId());
            runStage(TaskType.InspectionObligations, companyIdPayload, inspectionObligations);
            // сформировать регистры по обязательствам
            FormingRegistersOnOSPayload formingRegistersPayload = new FormingRegistersOnOSPayload();
            formingRegistersPayload.setSessionId(currSession.getId());
            runStage(TaskType.FormingRegistersOnOS, formingRegistersPayload, formingRegistersOnOS);
            // сформировать платежные поручения
            StageResult<Collection<PaymentInstruction>> paymentResult = null;
            FormingPaymentInstructionPayload formingPaymentPayload = new FormingPaymentInstructionPayload();
            formingPaymentPayload.setSessionId(currSession.getId());
            paymentResult = runStage(TaskType.FormingPaymentInstruction, formingPaymentPayload,
                    formingPaymentInstruction);
            // An empty collection finishes the session within this same call. A non-empty one
            // leaves the session waiting on a monitor built for the fund section, and finishPart
            // later runs from continueSession. For example, 3 created instructions are logged and
            // the method returns, waiting.
            if (paymentResult.getStageResult().isEmpty()) {
                log.info("no payment instructions were created");
                finishPart();
            } else {
                afterPaymentsSdf4And13Monitor = SessionMonitorFactory.waitStep7(section());
                log.info("created {} PaymentInstructions, waiting for {}",
                        paymentResult.getStageResult().size(),
                        afterPaymentsSdf4And13Monitor.allConditions());
            }
        } catch (StageException e) {
            return; // stop processing
        }
    }

    /**
     * 9. запросить ревизию
     * 10. завершить сессию
     * 11. отправить уведомление о завершении с PR 0
     */
    public void finishPart() {
        // Reached from firstPart or from continueSession. If the second revise is unsuccessful,
        // the session stays open and afterReviseErrorMonitor is armed, so a later request passing
        // it calls this method again. Only after a successful revise do FinishingSession,
        // EndStageNotification and endSession run, in that order.
        try {
            // запрашиваем ревизию
            StageResult<Object> reviseRes = runStage(TaskType.AgainRevise, currSession.getId(),
                    balanceRevise, false); // не прерывать обработку по ошибке второй ревизии
            if (!reviseRes.isSuccess()) {
                afterReviseErrorMonitor = SessionMonitorFactory.waitReviseError(section());
                log.warn("{} stage error, created monitor for {}", TaskType.AgainRevise, afterReviseErrorMonitor.allConditions());
                return;
            }
            // завершаем сессию
            FinishingSessionPayload payload = new FinishingSessionPayload();
            payload.setSessionId(currSession.getId());
            // The FinishingSession stage receives the fixed pr value "0" for every session of this
            // type.
            payload.setPr("0");
            runStage(TaskType.FinishingSession, payload, finishingSession);
            // отправляем уведомление о завершении сессии
            EndStageNotificationPayload endStagePayload = new EndStageNotificationPayload();
            endStagePayload.setSection(currSession.getSection());
            endStagePayload.setSessionId(currSession.getId());
            runStage(TaskType.EndStageNotification, endStagePayload, endStageNotification);
            // endSession runs only after both stages returned without StageException. An exception
            // from either leaves the session unended in this call.
            endSession();
        } catch (StageException e) {
            return; // stop processing
        }
    }

    private void sendSdf56() {
        runStage(TaskType.FormingPaymentInstruction, balanceRevise);
        afterPaymentsReviseMonitor = SessionMonitorFactory.waitRevise();
    }

    /**
     * Locks on currStage, so two concurrent runSession calls cannot both create a session. A
     * non-null stage means one is already running, and the call is refused. The new Session starts
     * with status StartRevise and workflow status ACTV. It is inserted into the session grid, and
     * only then becomes currSession with currStage set, which is the stage firstPart checks later.
     */
    private boolean startSession() {
        synchronized (currStage) {
            if (currStage.get() != null) {
                log.info("already running session.id={}", currSession.getId());
                return false;
            }
            Session newSession = new Session();
            newSession.setSection(section().getKey());
            newSession.setSessionType(sessionType().getKey());
            newSession.setSessionStatus(TaskType.StartRevise.getKey());
            newSession.setWorkflowStatus(SessionStatus.ACTV.getKey());
            // LocalDate.now takes the clearing date from the JVM default time zone.
            newSession.setClearingDate(LocalDate.now());
            newSession.setCreated(Instant.now());
            sessionImdg.insert(newSession);
            currSession = newSession;
            log.info("started new session.id={}", currSession.getId());
            currStage.set(TaskType.StartRevise);
            return true;
        }
    }

    /**
     * Fixed section used for the Session record, the stage beans configured at startup and the
     * monitors built in firstPart and finishPart.
     */
    @Override
    protected Section section() {
        return Section.FOND;
    }

    /**
     * Fixed session type, written to new Session records and handed to inclusionObligations and
     * finishingSession at startup.
     */
    @Override
    protected SessionType sessionType() {
        return SessionType.IPOT;
    }
}
