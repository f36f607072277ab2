/*
 * Ends clearing sessions by undoing their effects in a fixed order: executions are detached from
 * the session, nonzero A__B registry balances are reset to zero, C__T, L__T, O__T and T__T
 * registry records are deleted, and only then is the session passed to SessionManager.endSession.
 * stopCurrentSession works on the single session left by its validator after validation passes.
 * forceStopSession runs the same sequence for every active session matching a type and section
 * taken from the request. Both share the grid maps resolved once in the constructor.
 */
package ru.tordenor.clearing.session.stage;

import java.math.BigDecimal;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.execution.ExecutionCommon;
import ru.zennonia.classes.statics.data.execution.ExecutionDeposit;
import ru.zennonia.classes.statics.data.execution.ExecutionFond;
import ru.zennonia.classes.statics.data.misc.Session;
import ru.zennonia.classes.statics.data.registry.Registry;
import ru.tordenor.clearing.notification.NotificationSender;
import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.schedule.LauncherCommandRequest;
import ru.tordenor.clearing.platform.messaging.service.RequestInfoUpdate;
import ru.tordenor.clearing.platform.messaging.service.Status;
import ru.tordenor.clearing.service.registry.AssetTBFProcessing;
import ru.tordenor.clearing.service.validation.ValidationStored;
import ru.tordenor.clearing.util.services.RequestHelper;
import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.enumeration.ObjectType;
import ru.tordenor.platform.enumeration.Priority;
import ru.tordenor.platform.enumeration.RegistryTradingParams;
import ru.tordenor.platform.enumeration.Section;
import ru.tordenor.platform.enumeration.SessionStatus;
import ru.tordenor.platform.enumeration.SessionType;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.imdg.api.predicate.specific.RegistryCodeSqlBuilder;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IEnumKey;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;
import ru.tordenor.platform.utils.validation.IValidator;

@Service
public class SessionTerminator {

    private final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * Grid maps resolved by name in the constructor; executions live in two maps split by section,
     * and rollbackExecutions picks one of them from the session's section.
     */
    private final Imdg<ExecutionDeposit> execDpstImdg;
    private final Imdg<ExecutionFond> execFondImdg;
    private final Imdg<Registry> rgsImdg;
    private final Imdg<Session> sessionImdg;

    private final NotificationSender notification;
    private final AssetTBFProcessing assets;
    private final IMessageResolver msgs;
    private final RequestHelper reqInfo;
    /**
     * stopCurrentSession calls get() once per request and uses that one validator both for the
     * check and for reading the stored session.
     */
    private final Supplier<IValidator> validation;
    private final SessionManager sessionMng;

    public SessionTerminator(ImdgProvider imdgProvider,
                             NotificationSender notification,
                             AssetTBFProcessing assets,
                             IMessageResolver msgs,
                             RequestHelper reqInfo,
                             @Qualifier("terminateSessionValidator") Supplier<IValidator> validation,
                             SessionManager sessionMng) {
        this.notification = notification;
        this.assets = assets;
        this.msgs = msgs;

        this.execDpstImdg = imdgProvider.getImdg("Map_ExecutionDeposit", ExecutionDeposit.class);
        this.execFondImdg = imdgProvider.getImdg("Map_ExecutionFond", ExecutionFond.class);
        this.rgsImdg = imdgProvider.getImdg("Map_Registry", Registry.class);
        this.sessionImdg = imdgProvider.getImdg("Map_Session", Session.class);
        this.reqInfo = reqInfo;
        this.validation = validation;
        this.sessionMng = sessionMng;
    }

    /**
     * Validates until the first error; on an error it sends a high-priority session notification
     * with the resolved text and returns an error result without changing data. On success the
     * rollback steps run, and any exception they throw is not caught here.
     */
    public RequestInfoUpdate stopCurrentSession(BaseRequest<?> req) {
        IValidator validator = validation.get();
        Optional<EnumMessage> err = validator.tillFirstError();
        if (err.isPresent()) {
            notification.sendNotification(ObjectType.session, msgs.resolve(err.get()), Priority.HIGH);
            return reqInfo.error(req.getId(), err.get());
        } else {
            // The cast relies on the validator having stored a Session under SessionTerminate
            // while checking.
            Session session = (Session) validator.getStored(ValidationStored.SessionTerminate);
            // endSession comes last, so the session is ended only after its executions and
            // registries have been rolled back.
            this.rollbackExecutions(session);
            this.rollbackAssetBalances(session.getId());
            this.deleteLiabilitiesAndClaims(session.getId());
            sessionMng.endSession(session);
            return reqInfo.success(req.getId());
        }

    }

    /**
     * Stops every active session of the requested type and section, and always returns a Success
     * status; the outcome for each session is reported only in the message.
     */
    public RequestInfoUpdate forceStopSession(BaseRequest<LauncherCommandRequest> req) {
        LauncherCommandRequest requestPayload = req.getRequestPayload();
        String sessionTypeStr = requestPayload.getSessionType();
        String sectionStr = requestPayload.getSection();
        SessionType sessionType = (SessionType) IEnumKey.getEnumByKey(SessionType.class, sessionTypeStr);
        Section section = (Section) IEnumKey.getEnumByKey(Section.class, sectionStr);
        // A null from either key lookup stops here with a warning, and no session is touched.
        if (sessionType == null || section == null) {
            String msg = "Nothing force stop session: session-type or section is empty";
            log.warn(msg);
            RequestInfoUpdate requestInfoUpdate = new RequestInfoUpdate();
            requestInfoUpdate.setMessage(msg);
            requestInfoUpdate.setStatus(Status.Success);
            return requestInfoUpdate;
        }

        // The filter uses the raw request strings, not the resolved enums, and matches only
        // sessions whose workflow status equals the ACTV key.
        ImdgPredicateBuilder pb = this.sessionImdg.predicateBuilder();
        ImdgPredicate prdct = pb.and(
                pb.equals("sessionType", sessionTypeStr),
                pb.equals("section", sectionStr),
                pb.equals("workflowStatus", SessionStatus.ACTV.getKey())
        );
        Collection<Session> sessions = sessionImdg.getCollectionObjectsByPredicate(prdct);
        List<Long> cantComplete = new ArrayList<>();
        for (Session session : sessions) {
            // Each session gets its own try block, so one failure is logged and its id recorded
            // while the loop moves on. Steps already done for the failed session are not undone
            // here.
            try {
                this.rollbackExecutions(session);
                this.rollbackAssetBalances(session.getId());
                this.deleteLiabilitiesAndClaims(session.getId());
                sessionMng.endSession(session);
            } catch (Exception e) {
                log.warn("Can't force stop session id=%s".formatted(session.getId()), e);
                cantComplete.add(session.getId());
            }
        }

        // For example, no failures and no matches gives "Can't find sessions", while failures for
        // ids 7 and 9 give "...id=[7,9]".
        String msg;
        if (cantComplete.isEmpty()) {
            msg = sessions.isEmpty() ? "Can't find sessions" : "All sessions completed success";
        } else {
            msg = "For some sessions can't force stop, id=[%s]"
                    .formatted(cantComplete.stream().map(String::valueOf).collect(Collectors.joining(",")));
        }
        RequestInfoUpdate requestInfoUpdate = new RequestInfoUpdate();
        requestInfoUpdate.setMessage(msg);
        requestInfoUpdate.setStatus(Status.Success);
        return requestInfoUpdate;
    }

    /**
     * Finds executions with a SQL filter on the session id and clears their sessionId and
     * coverageStatus, writing each back with one shared timestamp. A section other than FOND or
     * MKR throws before any data changes, and in both callers this also skips the later rollback
     * steps and endSession.
     */
    private void rollbackExecutions(Session session) {
        Instant now = Instant.now();
        // Written against ExecutionCommon so that the same logic serves both execution maps, which
        // upcastImdg makes possible.
        Consumer<Imdg<ExecutionCommon>> nullifier = (imdg) -> {
            Collection<ExecutionCommon> execs = imdg.getCollectionObjectsBySQL("sessionId = " + session.getId());
            for (ExecutionCommon exec : execs) {
                exec.setSessionId(null);
                exec.setCoverageStatus(null);
                exec.setUpdated(now);
                imdg.update(exec);
            }
            log.info("updated {} executions with sessionId={}", execs.size(), session.getId());
        };

        log.debug("session.id={} section {}", session.getId(), session.getSection());
        if (Section.FOND.equalsByKey(session.getSection())) {
            nullifier.accept(this.upcastImdg(execFondImdg));
        } else if (Section.MKR.equalsByKey(session.getSection())) {
            nullifier.accept(this.upcastImdg(execDpstImdg));
        } else {
            throw new IllegalStateException("unknown section.");
        }
    }

    /**
     * Selects this session's registries whose code matches A__B and whose balance is not zero.
     * Each one is set to zero, saved with one shared timestamp, and then passed to
     * assets.processByAm_b with zero. Records already at zero are left out of the query, so they
     * are neither updated again nor passed on.
     */
    private void rollbackAssetBalances(Long sessionId) {
        final Instant now = Instant.now();
        ImdgPredicateBuilder pb = this.rgsImdg.predicateBuilder();
        ImdgPredicate prdct = pb.and(
                pb.equals("sessionId", sessionId),
                pb.sql(RegistryCodeSqlBuilder.getInstance(RegistryTradingParams.A__B).build()),
                pb.not(pb.equals("balance", BigDecimal.ZERO))
        );
        Collection<Registry> a__bs = rgsImdg.getCollectionObjectsByPredicate(prdct);
        a__bs.forEach(rgs -> {
            rgs.setBalance(BigDecimal.ZERO);
            rgs.setUpdated(now);
            rgsImdg.update(rgs);

            assets.processByAm_b(rgs, BigDecimal.ZERO);
        });
        log.debug("set ZERO balance for {} A**B by predicate: {}", a__bs.size(), prdct);
    }

    /**
     * Deletes every registry record of the session whose code matches any of the four codes; a
     * record matching several codes is selected only once by the OR.
     */
    private void deleteLiabilitiesAndClaims(Long sessionId) {
        ImdgPredicateBuilder pb = rgsImdg.predicateBuilder();
        ImdgPredicate prdct = pb.and(
                pb.equals("sessionId", sessionId),
                pb.or(
                        pb.sql(RegistryCodeSqlBuilder.getInstance(RegistryTradingParams.C__T).build()),
                        pb.sql(RegistryCodeSqlBuilder.getInstance(RegistryTradingParams.L__T).build()),
                        pb.sql(RegistryCodeSqlBuilder.getInstance(RegistryTradingParams.O__T).build()),
                        pb.sql(RegistryCodeSqlBuilder.getInstance(RegistryTradingParams.T__T).build())
                )
        );
        Collection<Registry> liabilitiesAndClaims = rgsImdg.getCollectionObjectsByPredicate(prdct);
        liabilitiesAndClaims.forEach(rgsImdg::delete);
        log.debug("deleted {} liabilities and claims by predicate: {}",
                liabilitiesAndClaims.size(), prdct);
    }

    /**
     * Returns the same map object seen as Imdg<T>, which Java generics will not allow without
     * going through the raw type. Reads give U objects; the caller only writes back objects it has
     * just read.
     */
    private static <T extends TordenorObjectBase, U extends T> Imdg<T> upcastImdg(Imdg<U> imdg) {
        Imdg<T> result = (Imdg<T>) (Imdg) imdg;
        return result;
    }
}
