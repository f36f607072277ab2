/*
 * Runs the MKR-section deposit-return clearing session as a chain of stage beans, driven by
 * incoming messages. At startup it gives obligation inclusion a registry condition (status PROC or
 * MNG, value date before today), then resumes any session in progress. runSession creates the
 * Session record and submits the first revise. Later requests reach continueSession, which checks
 * the pending SessionMonitor fields and runs firstPart or finishPart. firstPart calls neither
 * dealsPrepare nor obligation creation and begins with inclusion into the pool. currStage and
 * currSession from AbstractSession carry state between calls.
 */
package ru.tordenor.clearing.session.stage;

import java.time.Instant;
import java.time.LocalDate;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.misc.Session;
import ru.zennonia.classes.statics.data.payment.PaymentInstruction;
import ru.zennonia.classes.statics.data.registry.Registry;
import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.session.stage.impl.BalanceRevise;
import ru.tordenor.clearing.session.stage.impl.DealsPrepare;
import ru.tordenor.clearing.session.stage.impl.EndStageNotification;
import ru.tordenor.clearing.session.stage.impl.FinishingSession;
import ru.tordenor.clearing.session.stage.impl.FormingPaymentInstructionDepositReturn;
import ru.tordenor.clearing.session.stage.impl.FormingRegistersOnOS;
import ru.tordenor.clearing.session.stage.impl.InclusionObligations;
import ru.tordenor.clearing.session.stage.impl.InspectionObligationsDepositReturn;
import ru.tordenor.clearing.session.stage.impl.ObligationAdmission;
import ru.tordenor.clearing.session.stage.impl.RequirementsAndObligationCreation;
import ru.tordenor.clearing.session.stage.impl.UnlockResources;
import ru.tordenor.clearing.session.stage.monitor.SessionMonitor;
import ru.tordenor.clearing.session.stage.monitor.SessionMonitorFactory;
import ru.tordenor.clearing.session.stage.task.EndStageNotificationPayload;
import ru.tordenor.clearing.session.stage.task.FinishingSessionPayload;
import ru.tordenor.clearing.session.stage.task.FormingPaymentInstructionPayload;
import ru.tordenor.clearing.session.stage.task.FormingRegistersOnOSPayload;
import ru.tordenor.clearing.session.stage.task.InclusionToPoolPayload;
import ru.tordenor.clearing.session.stage.task.InspectionPoolPayload;
import ru.tordenor.platform.enumeration.RegistryStatus;
import ru.tordenor.platform.enumeration.Section;
import ru.tordenor.platform.enumeration.SessionStatus;
import ru.tordenor.platform.enumeration.SessionType;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;

/**
 * Клиринговая сессия возврата депозитов по секции MKR.
 */
@Service
public class ReturnDepositSession extends AbstractSession implements InitializingBean {

    private final Logger log = LoggerFactory.getLogger(getClass());

    private final BalanceRevise balanceRevise;
    private final DealsPrepare dealsPrepare;
    private final RequirementsAndObligationCreation requirementsAndObligationCreation;
    private final ObligationAdmission obligationsAdmission;
    private final InclusionObligations inclusionObligations;
    private final InspectionObligationsDepositReturn inspectionObligationsDepositReturn;
    private final FormingRegistersOnOS formingRegistersOnOS;
    private final FormingPaymentInstructionDepositReturn formingPaymentInstruction;
    private final UnlockResources unlockResources;
    private final FinishingSession finishingSession;
    private final EndStageNotification endStageNotification;
    /**
     * The registry map is used only for its predicate builder, which forms the inclusion condition
     * in afterPropertiesSet.
     */
    private final Imdg<Registry> registryImdg;

    /**
     * Each monitor field is non-null only while the session waits for a matching incoming request.
     * continueSession clears it before acting. This one is set once the first revise is submitted
     * and leads to firstPart.
     */
    private SessionMonitor firstReviseMonitor; // revise
    /**
     * Set by firstPart when at least one payment instruction was created. When a request passes
     * it, the session goes on to finishPart.
     */
    private SessionMonitor afterPaymentsSdf4Monitor;
    private SessionMonitor afterPaymentsReviseMonitor;
    private SessionMonitor afterReviseErrorMonitor;

    public ReturnDepositSession(
            ImdgProvider imdgProvider,
            BalanceRevise balanceRevise,
            DealsPrepare dealsPrepare,
            RequirementsAndObligationCreation requirementsAndObligationCreation,
            ObligationAdmission obligationsAdmission,
            InclusionObligations inclusionObligations,
            FormingRegistersOnOS formingRegistersOnOS,
            FormingPaymentInstructionDepositReturn formingPaymentInstruction,
            UnlockResources unlockResources,
            FinishingSession finishingSession,
            EndStageNotification endStageNotification,
            IMessageResolver messageResolver,
            InspectionObligationsDepositReturn inspectionObligationsDepositReturn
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
        this.inspectionObligationsDepositReturn = inspectionObligationsDepositReturn;
        this.registryImdg = imdgProvider.getImdg("Map_Registry", Registry.class);
    }

    /**
     * Spring calls this once the bean is built. The inclusion condition and session types are set
     * before the grid is awaited and before initSessionIfPresent, so a resumed session runs with
     * this configuration.
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        // @formatter:off
        // вкл. обязательства
        ImdgPredicateBuilder rgsPrctBuilder = registryImdg.predicateBuilder();
        // The condition is handed over as a lambda, so the predicate, LocalDate.now included, is
        // built each time the lambda is invoked rather than once at startup. A registry in PROC
        // with a valueDate of yesterday matches. One with a valueDate of today does not, because
        // less is strict.
        inclusionObligations.addRegistryCondition(
                // TODO может быть только в мкр?
                () -> rgsPrctBuilder.and(
                        // статус реестра PROC или MNG
                        rgsPrctBuilder.or(
                                rgsPrctBuilder.equals("registryStatus", RegistryStatus.PROC.getKey()),
                                rgsPrctBuilder.equals("registryStatus", RegistryStatus.MNG.getKey())
                        ),
                        // дата валютирования раньше текущей даты
                        rgsPrctBuilder.less("valueDate", LocalDate.now())
                )
        );
        // завершение сессии
        finishingSession.setSessionType(sessionType());
        // The deposit-return inspection stage is given the same session type as finishingSession.
        inspectionObligationsDepositReturn.setSessionType(sessionType());
        // @formatter:on
        imdgProvider.waitAvailable();
        // если что-то запущено, продолжить сессию:
        initSessionIfPresent();
    }

    /**
     * A new session starts only if none is running. The first revise is submitted directly. On
     * failure the session is ended at once. On success the method returns, and the rest waits for
     * a request passing firstReviseMonitor.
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
     * fixed order and at most one branch acts per request. Requests that pass no pending monitor
     * are ignored. A StageException ends the call.
     */
    public void continueSession(BaseRequest<?> req) {
        try {
            if (!isRunning()) {
                return;
            }
            log.info("session is running, stage {}, monitors: {}", currStage.get(), logMonitors(firstReviseMonitor, afterPaymentsSdf4Monitor, afterPaymentsReviseMonitor));
            if (firstReviseMonitor != null
                    && isMonitorPassed(firstReviseMonitor, req.getRequestPayload())) {
                // The monitor is cleared before firstPart, so a repeated response cannot start the
                // first part again.
                firstReviseMonitor = null;
                firstPart();
                return;
            }

            // если сформированы какие-то платежные, переходить к следующему этапу сессии
            if (afterPaymentsSdf4Monitor != null
                    && isMonitorPassed(afterPaymentsSdf4Monitor, req.getRequestPayload())) {
                afterPaymentsSdf4Monitor = null;
                //переключение этапов к конкретной завершающей части
                checkStageAndThrow(TaskType.FormingPaymentInstruction);
                finishPart();
                return;
            }

            // после того как упала ошибка ревизии
            if (afterReviseErrorMonitor != null
                    && isMonitorPassed(afterReviseErrorMonitor, req.getRequestPayload())) {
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
     * 2. включить обязательства в пул
     * 3. проверить обязательства
     * 4. сформировать регистры по обязательствам
     * 5. сформировать платежные поручения
     */
    private void firstPart() {
        // Runs the listed stages in order within one call. It proceeds only while the stage is
        // still StartRevise. If it is not, or if any stage throws StageException, later stages are
        // not started.
        try {
            if (!checkStage(TaskType.StartRevise)) {
                log.error("cannot continue session, current stage is {}", currStage.get());
                throw new StageException();
            }
            // 1. отправить запрос в ревизию
            runStage(TaskType.StartRevisePart1, currSession.getId(), balanceRevise);
            // 2. включить обязательства в пул
            InclusionToPoolPayload inclusionToPoolPayload = new InclusionToPoolPayload();
            // Only the session id is set on this payload.
            inclusionToPoolPayload.setSessionId(currSession.getId());
            runStage(TaskType.InclusionToPool, inclusionToPoolPayload, inclusionObligations);

            // 3. проверить обязательства
            InspectionPoolPayload companyIdPayload = new InspectionPoolPayload();
            companyIdPayload.setProcessedCompanyId(currSession.getCompanyId());
            companyIdPayload.setSessionId(currSession.getId());
            // Inspection here uses the deposit-return variant, which was given the session type at
            // startup. It receives the session's company id and id.
            runStage(TaskType.InspectionObligations, companyIdPayload, inspectionObligationsDepositReturn);
            // 4. сформировать регистры по обязательствам
            FormingRegistersOnOSPayload formingRegistersPayload = new FormingRegistersOnOSPayload();
            formingRegistersPayload.setSessionId(currSession.getId());
            runStage(TaskType.FormingRegistersOnOS, formingRegistersPayload, formingRegistersOnOS);
            // 5. сформировать платежные поручения
            StageResult<Collection<PaymentInstruction>> paymentResult = null;
            FormingPaymentInstructionPayload formingPaymentPayload = new FormingPaymentInstructionPayload();
            formingPaymentPayload.setSessionId(currSession.getId());
            paymentResult = runStage(TaskType.FormingPaymentInstruction, formingPaymentPayload,
                    formingPaymentInstruction);
            // A null or empty result finishes the session within this same call. Otherwise the
            // session waits on a monitor built for the MKR section, and finishPart runs later from
            // continueSession.
            if (paymentResult == null || paymentResult.getStageResult().isEmpty()) {
                log.info("no payment instructions were created");
                finishPart();
            } else {
                afterPaymentsSdf4Monitor = SessionMonitorFactory.waitStep7(section());
                log.info("created {} PaymentInstructions, waiting for {}",
                        paymentResult.getStageResult().size(),
                        afterPaymentsSdf4Monitor.allConditions());
            }
        } catch (StageException e) {
            return; // stop processing
        }
    }

    /**
     * 6. завершить сессию
     * 7. отправить уведомление о завершении с PR 4
     */
    public void finishPart() {
        // Has no revise step: it runs FinishingSession, then EndStageNotification, then
        // endSession. It is reached from firstPart or from continueSession. A StageException from
        // either stage leaves the session unended in this call.
        try {
            // завершаем сессию
            FinishingSessionPayload payload = new FinishingSessionPayload();
            payload.setSessionId(currSession.getId());
            // The FinishingSession stage receives the fixed pr value "4" for every session of this
            // type.
            payload.setPr("4");
            runStage(TaskType.FinishingSession, payload, finishingSession);
            // отправляем уведомление о завершении сессии
            EndStageNotificationPayload endStagePayload = new EndStageNotificationPayload();
            endStagePayload.setSection(currSession.getSection());
            endStagePayload.setSessionId(currSession.getId());
            runStage(TaskType.EndStageNotification, endStagePayload, endStageNotification);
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
     * non-null stage means a session is already running, and the call is refused. The Session is
     * inserted into the grid before it becomes currSession and before currStage is set.
     */
    private boolean startSession() {
        synchronized (currStage) {
            if (currStage.get() != null) {
                log.info("already running session.id={}", currSession.getId());
                return false;
            }
            // The same StartRevise value is written as the stored session status and set as
            // currStage below, which firstPart later checks.
            TaskType startStatus = TaskType.StartRevise;
            Session newSession = new Session();
            newSession.setSection(section().getKey());
            newSession.setSessionType(sessionType().getKey());
            newSession.setSessionStatus(startStatus.getKey());
            newSession.setWorkflowStatus(SessionStatus.ACTV.getKey());
            newSession.setClearingDate(LocalDate.now());
            newSession.setCreated(Instant.now());
            // save to IMDG
            sessionImdg.insert(newSession);
            currSession = newSession;
            log.info("started new session.id={}", currSession.getId());
            currStage.set(TaskType.StartRevise);
            return true;
        }
    }

    /**
     * Fixed section, used for the Session record and for the monitor built in firstPart.
     */
    @Override
    protected Section section() {
        return Section.MKR;
    }

    /**
     * Fixed session type, written to new Session records and handed to finishingSession and the
     * inspection stage at startup.
     */
    @Override
    protected SessionType sessionType() {
        return SessionType.XDEP;
    }
}
