/*
 * Runs a clearing session as a sequence of stages, keeping the current stage in currStage and the
 * current Session record in currSession, and writing each change to the "Map_Session" IMDG store.
 * A subclass starts a session and then calls runStage for each step. runStage records the step
 * through continueRunning and submits a Task to the stage. When a stage fails, it closes the
 * session through endSession and throws StageException to unwind the caller. currStage is also the
 * lock that guards both fields, and a null stage means no session is running.
 */
package ru.tordenor.clearing.session.stage;

import java.time.Instant;
import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zennonia.classes.statics.data.misc.Session;
import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.clearing.SessionContinueEvent;
import ru.tordenor.clearing.session.stage.monitor.SessionMonitor;
import ru.tordenor.platform.enumeration.Section;
import ru.tordenor.platform.enumeration.SessionStatus;
import ru.tordenor.platform.enumeration.SessionType;
import ru.tordenor.platform.enumeration.WorkflowStatus;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.utils.enumeration.IEnumKey;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;

public abstract class AbstractSession {

    /**
     * Built from getClass(), so entries are attributed to the concrete subclass, not to this base
     * class.
     */
    private final Logger log = LoggerFactory.getLogger(getClass());

    protected final Imdg<Session> sessionImdg;
    protected final IMessageResolver messageResolver;

    /**
     * Null means idle. The object is also the monitor for every synchronized block in this class,
     * guarding currSession as well.
     */
    protected final AtomicReference<TaskType> currStage = new AtomicReference();
    /**
     * Set by a subclass when it starts a session or by initSessionIfPresent on resume, and cleared
     * together with currStage by endSession.
     */
    protected Session currSession;
    protected final ImdgProvider imdgProvider;

    public AbstractSession(ImdgProvider imdgProvider, IMessageResolver messageResolver) {
        this.imdgProvider = imdgProvider;
        this.sessionImdg = imdgProvider.getImdg(
                "Map_Session", Session.class);
        this.messageResolver = messageResolver;
    }

    /**
     * The event is cast to SessionContinueEvent, so any other payload type throws
     * ClassCastException, and a null monitor throws NullPointerException. Returns the monitor's
     * verdict and logs it either way.
     */
    protected boolean isMonitorPassed(SessionMonitor monitor, Object event) {
        Objects.requireNonNull(monitor);
        boolean allSdfsCame = monitor.isMonitorPassed((SessionContinueEvent) event);
        if (!allSdfsCame) {
            log.info("cannot continue session {} {} yet (monitor {})",section(), sessionType(), monitor.allConditions());
        } else {
            log.info("session {} {} monitor {} passed", section(), sessionType(), monitor.allConditions());
        }
        return allSdfsCame;
    }

    /**
     * Joins the conditions of each non-null monitor with "/": monitors reporting "A" and "B" give
     * "A/B". A null or empty array gives the placeholder, and an array holding only nulls gives an
     * empty string.
     */
    protected String logMonitors(SessionMonitor... monitors) {
        if (monitors == null || monitors.length == 0) {
            return "<no monitors>";
        }
        return Arrays.stream(monitors).filter(Objects::nonNull).map(SessionMonitor::allConditions).collect(Collectors.joining("/"));
    }

    /**
     * Shorthand for a stage that takes no payload and stops the session on failure.
     */
    protected <T, R> StageResult<R> runStage(TaskType type, ISessionStage stage) {
        return runStage(type, null, stage);
    }

    protected <T, R> StageResult<R> runStage(TaskType type, T payload, ISessionStage stage) {
        return runStage(type, payload, stage, true);
    }

    /**
     * The step is saved as the session status before it runs, so a restart can read it back. With
     * stopSession false, a failed result is returned for the caller to handle and the session
     * stays open. The result is cast to R without a check, so the caller must know the stage's
     * result type.
     */
    protected <T, R> StageResult<R> runStage(TaskType type, T payload, ISessionStage stage, boolean stopSession) {
        continueRunning(type);
        log.info("session.id={} step {} started", currSession.getId(), currStage.get());
        Task<T> t = new Task<T>(type, payload);
        StageResult<?> stgRes = stage.submit(t);
        log.info("session.id={} step {} result: {} ", currSession.getId(), currStage.get(),
                stgRes.success ? "success" : messageResolver.resolve(stgRes.error));
        // Throwing after endSession skips the remaining stages in the caller's chain; callers
        // catch StageException to stop quietly.
        if (!stgRes.success && stopSession) {
            endSession();
            throw new StageException();
        }
        return (StageResult<R>) stgRes;
    }

    protected abstract void runSession(BaseRequest<?> req);

    /**
     * Closes and blocks the stored record, then clears the in-memory state even when no session
     * was loaded, so isRunning returns false afterwards.
     */
    protected void endSession() {
        synchronized (currStage) {
            Session session = currSession;
            if (session != null) {
                session.setSessionStatus(SessionStatus.CLOS.getKey());
                session.setWorkflowStatus(WorkflowStatus.Blocked.getKey());
                session.setUpdated(Instant.now());
                sessionImdg.update(session);
            }
            this.currStage.set(null);
            this.currSession = null;
        }
    }

    /**
     * Requires currSession to be set, or it throws NullPointerException. The status field stores
     * the TaskType key, which initSessionIfPresent maps back to a stage.
     */
    protected void continueRunning(TaskType t) {
        synchronized (currStage) {
            currStage.set(t);
            currSession.setSessionStatus(t.getKey());
            currSession.setUpdated(Instant.now());
            sessionImdg.update(currSession);
        }
    }

    protected boolean checkStage(TaskType t) {
        synchronized (currStage) {
            return t.equals(currStage.get());
        }
    }

    /**
     * Also throws when no session is running, because a null current stage never equals t.
     */
    protected void checkStageAndThrow(TaskType t) {
        synchronized (currStage) {
            if (!t.equals(currStage.get())) {
                log.error("cannot continue session, expected stage {} current stage is {}", t, currStage.get());
                throw new StageException();
            }
        }
    }

    protected abstract Section section();

    protected abstract SessionType sessionType();


    protected boolean isRunning() {
        synchronized (currStage) {
            return currStage.get() != null;
        }
    }

    /**
     * Looks up the first stored session with this subclass's type and section and an active
     * workflow status. If its status key maps to a TaskType, that session is adopted with that
     * stage. Otherwise the record is closed and blocked in the store and this instance stays idle.
     * Nothing changes when no record matches.
     */
    protected void initSessionIfPresent() {
        Session session = sessionImdg.getFirstObjectByFieldValues(
                Map.of("sessionType", sessionType().getKey(),
                        "section", section().getKey(),
                        "workflowStatus", SessionStatus.ACTV.getKey()
                )
        );
        if (session != null) {
            synchronized (currStage) {
                log.info("Session id={} section={} sessionType={} taskType={} found",
                        session.getId(),
                        session.getSection(),
                        session.getSessionType(), session.getSessionStatus());
                TaskType taskType = IEnumKey.getEnumByKey(TaskType.class, session.getSessionStatus());
                if (taskType != null) {
                    log.info("Session id={} accepted to processing with current step {}.{}",
                            session.getId(), taskType, taskType.getKey());
                    this.currStage.set(taskType);
                    this.currSession = session;
                } else {
                    log.warn("cannot distinguish taskType {} for session.id={}", session.getSessionStatus(), session.getId());
                    session.setSessionStatus(SessionStatus.CLOS.getKey());
                    session.setWorkflowStatus(WorkflowStatus.Blocked.getKey());
                    session.setUpdated(Instant.now());
                    sessionImdg.update(session);
                }
            }
        }
    }

}
