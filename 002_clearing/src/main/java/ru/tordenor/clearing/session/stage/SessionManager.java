/*
 * Maps a launcher command, or a stored session, to one of the session flow beans by its session
 * type, and then starts or ends that flow. A start is refused, with a high-priority notification
 * and a ValidationException, while the session map holds any record whose workflow status is ACTV.
 */
package ru.tordenor.clearing.session.stage;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.misc.Session;
import ru.tordenor.clearing.error.ClearingError;
import ru.tordenor.clearing.notification.NotificationSender;
import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.schedule.LauncherCommandRequest;
import ru.tordenor.clearing.service.schedule.TradingTimeService;
import ru.tordenor.platform.enumeration.ObjectType;
import ru.tordenor.platform.enumeration.Priority;
import ru.tordenor.platform.enumeration.Section;
import ru.tordenor.platform.enumeration.SessionStatus;
import ru.tordenor.platform.enumeration.SessionType;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IEnumKey;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;
import ru.tordenor.platform.utils.error.ValidationException;

@Service
public class SessionManager {
    private final Logger log = LoggerFactory.getLogger(getClass());

    private final Imdg<Session> sessionImdg;
    private final NotificationSender notification;
    private final IMessageResolver msgs;

    private final PrimaryAuctionT0Session primaryAuctionT0Session;
    private final PrimaryAuctionBnSession primaryAuctionBnSession;
    private final PrimaryAuctionB0Session primaryAuctionB0Session;
    private final SecondaryAuctionT0Session secondaryAuctionT0Session;
    private final CurrencySession currencySession;
    private final IntermediateMkrSession intermediateMkrSession;
    private final FinalMkrSession finalMkrSession;
    private final ReturnDepositSession returnDepositSession;
    private final UnitedSession unitedSession;
    private final TradingTimeService time;

    public SessionManager(
            ImdgProvider imdgProvider,
            NotificationSender notification,
            IMessageResolver msgs,
            PrimaryAuctionT0Session primaryAuctionT0Session,
            PrimaryAuctionBnSession primaryAuctionBnSession,
            PrimaryAuctionB0Session primaryAuctionB0Session,
            SecondaryAuctionT0Session secondaryAuctionT0Session,
            CurrencySession currencySession,
            IntermediateMkrSession intermediateMkrSession,
            FinalMkrSession finalMkrSession,
            ReturnDepositSession returnDepositSession,
            UnitedSession unitedSession,
            TradingTimeService time
    ) {
        this.notification = notification;
        this.msgs = msgs;
        this.primaryAuctionT0Session = primaryAuctionT0Session;
        this.primaryAuctionBnSession = primaryAuctionBnSession;
        this.primaryAuctionB0Session = primaryAuctionB0Session;
        this.secondaryAuctionT0Session = secondaryAuctionT0Session;
        this.currencySession = currencySession;
        this.intermediateMkrSession = intermediateMkrSession;
        this.finalMkrSession = finalMkrSession;
        this.returnDepositSession = returnDepositSession;
        this.sessionImdg = imdgProvider.getImdg("Map_Session", Session.class);
        this.unitedSession = unitedSession;
        this.time = time;
    }

    /**
     * Both the session type and the section keys must resolve to enum values, or the command is
     * logged and dropped without an error. A type that has no flow bean is also ignored. The
     * active-session check runs only for a type that has a flow, and the flow receives a new empty
     * BaseRequest.
     */
    public void defineAndStartSession(BaseRequest<LauncherCommandRequest> r) throws ValidationException {
        LauncherCommandRequest payload = r.getRequestPayload();
        SessionType sessionType = IEnumKey.getEnumByKey(SessionType.class, payload.getSessionType());
        Section section = IEnumKey.getEnumByKey(Section.class, payload.getSection());
        if (sessionType == null || section == null) {
            log.warn("Unknown sessionType: {} or section: {}", sessionType, section);
            return;
        }
        BaseRequest<?> baseRequest = new BaseRequest<>();
        AbstractSession session = sessionByType(sessionType);
        if (session != null) {
            checkAllowSessionStart();
            session.runSession(baseRequest);
        }
    }

    /**
     * Looks up the first session record with workflow status ACTV; if one exists, its id goes into
     * both the notification text and the exception, and the start is aborted.
     */
    protected void checkAllowSessionStart() throws ValidationException {
        EnumMessage err = null;
        Session existActiveSession = sessionImdg.getFirstObjectByFieldValues(
                Map.of("workflowStatus", SessionStatus.ACTV.getKey())
        );
        if (existActiveSession != null) {
            log.warn("Can not start new session, cause exist active session.id={}", existActiveSession.getId());
            err = new EnumMessage(ClearingError.ActiveSessionIsPresent, String.valueOf(existActiveSession.getId()));
        }
        if (err != null) {
            notification.sendNotification(ObjectType.session, msgs.resolve(err), Priority.HIGH);
            throw new ValidationException(err);
        }
    }

    /**
     * Unlike starting, an unknown type is an error here: a key that does not resolve, or a type
     * with no flow bean, raises IllegalStateException. The message is built in advance, for
     * example "failed to stop session.id=5: unknown sessionType: X".
     */
    public void endSession(Session session) {
        SessionType sessionType = IEnumKey.getEnumByKey(SessionType.class, session.getSessionType());
        String err = "failed to stop session.id=%d: unknown sessionType: %s".formatted(session.getId(), session.getSessionType());
        if (sessionType == null) {
            throw new IllegalStateException(err);
        }
        AbstractSession sessionFlow = sessionByType(sessionType);
        if (sessionFlow == null) {
            throw new IllegalStateException(err);
        }
        sessionFlow.endSession();
    }

    /**
     * Returns null for any session type not listed in the switch, which callers treat as "no flow"
     * for that type.
     */
    private AbstractSession sessionByType(SessionType sessionType) {
        AbstractSession session = null;
        switch (sessionType) {
            case IPOB -> session = primaryAuctionBnSession;
            case IPOT -> session = primaryAuctionT0Session;
            case IPO0 -> session = primaryAuctionB0Session;
            case TRDT -> session = secondaryAuctionT0Session;
            case CURR -> session = currencySession;
            case MEDM -> session = intermediateMkrSession;
            case FINL -> session = finalMkrSession;
            case XDEP -> session = returnDepositSession;
            case UNIT -> session = unitedSession;
        }
        return session;
    }
}
