/*
 * Decides whether the clearing session can be terminated. SessionPresent finds the session whose
 * workflowStatus equals the ACTV key, stores it under SessionTerminate and makes it the validated
 * object. StatusCheck then reads that stored session. It accepts only a status that maps to a
 * TaskType declared before FormingPaymentInstruction. StatusCheck must therefore run after
 * SessionPresent has passed in the same context.
 */
package ru.tordenor.clearing.service.validation;

import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zennonia.classes.statics.data.misc.Session;
import ru.tordenor.clearing.error.ClearingError;
import ru.tordenor.clearing.session.stage.TaskType;
import ru.tordenor.platform.enumeration.SessionStatus;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IEnumKey;
import ru.tordenor.platform.utils.validation.IValidationRule;

public enum SessionTerminationValidationRule implements IValidationRule<ImdgValidationContext<Session>> {

    SessionPresent {
        @Override
        public Optional<EnumMessage> validate(ImdgValidationContext<Session> context) {
            Imdg<Session> sessionImdg = context.<Session>obtainMap("Map_Session", Session.class);
            // Only the first match is taken. If several sessions carry that status, which one
            // comes back depends on the map.
            var session = sessionImdg.getFirstObjectByFieldValues(Map.of("workflowStatus", SessionStatus.ACTV.getKey()));
            if (session == null) {
                log.warn("Cannot stop session, failed to find workflowStatus 'ACTV'");
                //Нечего обнулять
                return of(ClearingError.RecordNotFound, "с активной клиринговой сессией для обнуления");
            }
            context.storeObject(ValidationStored.SessionTerminate, session);
            // Replacing the validated object lets later rules and the caller work on the found
            // session instead of the incoming one.
            context.setValidatedObject(session);
            return empty();
        }
    }, StatusCheck {
        @Override
        public Optional<EnumMessage> validate(ImdgValidationContext<Session> context) {
            var session = context.<Session>getStoredObject(ValidationStored.SessionTerminate);
            var status = IEnumKey.getEnumByKey(TaskType.class, session.getSessionStatus());
            // The check depends on TaskType's declaration order. A status key that matches no
            // TaskType gives null and fails, and so do FormingPaymentInstruction itself and every
            // stage declared after it.
            if (status != null && status.ordinal() < TaskType.FormingPaymentInstruction.ordinal()) {
                return empty();
            } else {
                log.warn("Cannot stop session.id={}, unknown sessionStatus '{}'", session.getId(), session.getSessionStatus());
                return of(ClearingError.IncorrectValue, "статуса для обнуления клиринговой сессии");
            }
        }
    };

    /**
     * Static field of the enum. The constant bodies read it only when validate runs, and by then
     * it is initialized.
     */
    private final static Logger log = LoggerFactory.getLogger(SessionTerminationValidationRule.class);

    @Override
    public String ruleName() {
        return SessionTerminationValidationRule.class.getSimpleName() + "." + name();
    }
}
