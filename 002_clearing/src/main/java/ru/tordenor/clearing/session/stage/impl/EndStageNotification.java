/*
 * Closes a clearing session and queues one notification request for each registry group. submit
 * casts the task payload and dispatches to endStageNotification. That method marks the session in
 * the "Map_Session" grid as closed and loads the registries with status OK from "Map_Registry". It
 * then collects their distinct non-null group ids and sends a request per group to a Kafka topic
 * chosen by section. Send failures are gathered into the returned result rather than thrown, while
 * an unknown section or task type throws.
 */
package ru.tordenor.clearing.session.stage.impl;

import java.time.Instant;
import java.util.Collection;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.misc.Session;
import ru.zennonia.classes.statics.data.registry.Registry;
import ru.tordenor.clearing.error.ClearingErrorInternal;
import ru.tordenor.clearing.platform.messaging.domain.cud.clearing.SdfClearingRequest;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.clearing.session.stage.ISessionStage;
import ru.tordenor.clearing.session.stage.StageResult;
import ru.tordenor.clearing.session.stage.Task;
import ru.tordenor.clearing.session.stage.task.EndStageNotificationPayload;
import ru.tordenor.platform.enumeration.RegistryStatus;
import ru.tordenor.platform.enumeration.Section;
import ru.tordenor.platform.enumeration.SessionStatus;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;

@Service
@Scope("prototype")
public class EndStageNotification implements ISessionStage {
    private final Logger log = LoggerFactory.getLogger(this.getClass());

    private final Imdg<Registry> registryImdg;
    private final Imdg<Session> sessionImdg;
    private final KafkaSender kafkaSender;
    private final IMessageResolver msgResolver;

    @Autowired
    public EndStageNotification(ImdgProvider imdgProvider,
                                KafkaSender kafkaSender,
                                IMessageResolver msgResolver
    ) {
        // Both grid handles are resolved once here by map name and entity class, and every stage
        // method reads and writes through them.
        this.registryImdg = imdgProvider.getImdg("Map_Registry", Registry.class);
        this.sessionImdg = imdgProvider.getImdg("Map_Session", Session.class);
        this.kafkaSender = kafkaSender;
        this.msgResolver = msgResolver;
    }

    @Override
    public StageResult<?> submit(Task<?> task) {
        // The cast assumes each task given to this stage carries an EndStageNotificationPayload;
        // any other payload type fails with ClassCastException before the task type is even
        // checked.
        var payload = (EndStageNotificationPayload) task.getData();

        switch (task.getTaskType()) {
            // Завершение сессии группировки
            case EndStageNotification -> {
                return endStageNotification(payload.getSection(), payload.getSessionId());
            }
            // Only the EndStageNotification task type is handled; any other type throws instead of
            // returning a failed StageResult.
            default -> throw new IllegalStateException("Unknown task type: " + task.getTaskType());
        }
    }

    protected Collection<Registry> selectRegistry() {
        // The filter is a SQL-like predicate string that embeds the key of RegistryStatus.OK in
        // single quotes, giving registryStatus='<key>'.
        String registrySQL = "registryStatus='" + RegistryStatus.OK.getKey() + "'";
        var result = registryImdg.getCollectionObjectsBySQL(registrySQL);
        log.trace("Selected {} registry's by sql: {}", result.size(), registrySQL);
        return result;
    }

    /**
     * Этап протоколирования для сессии группировки
     */
    protected StageResult<?> endStageNotification(String section, Long sessionId) {
        // Проставляем в сессии признак завершения
        Session theSession = sessionImdg.getSingleObjectByID(sessionId);
        // A missing session only logs a warning; notifications are still sent for all registries
        // with status OK.
        if (theSession == null) {
            log.warn("Session {} not found", sessionId);
        } else {
            log.info("Finish status for session {}", sessionId);

            // Timestamp and status are set on the fetched object and then written back by update,
            // since changing the object alone does not store it in the grid.
            theSession.setUpdated(Instant.now());
            theSession.setSessionStatus(SessionStatus.CLOS.getKey());
            sessionImdg.update(theSession);
            log.trace("Session {} was updated", theSession.getId());
        }

        // Registry selection does not depend on sessionId or section, so every registry with
        // status OK is included.
        Collection<Registry> forRegistries = selectRegistry();

        // отправка уведомлений по каждой группе
        Collection<Long> groups =
                forRegistries.stream()
                        .map(Registry::getGroupId)
                        .filter(Objects::nonNull)
                        .distinct()
                        .collect(Collectors.toList());

        log.debug("Sending notifications for {} groups ({} registers) on section {}", groups, forRegistries.size(), section);

        // Only the first error is kept. For example, if groups 7 and 9 both fail, both are logged,
        // but group 7's result is returned.
        StageResult failedResult = null;
        for (Long groupId : groups) {
            log.trace("For registry group {} send notification", groupId);
            StageResult sResult;
            // Section is matched by key: FOND sends to the sdf14-process topic, and MKR to
            // sdf05-process.
            if (Section.FOND.equalsByKey(section)) {
                sResult = notificationDF14(groupId);
            } else if (Section.MKR.equalsByKey(section)) {
                sResult = notificationDF05(groupId);
            } else {
                // The section is checked only inside the loop, so when no groups are found an
                // unsupported section passes and the stage reports success.
                throw new IllegalArgumentException("Unsupported section " + section);
            }

            // A failed send is logged and the loop goes on to the next group. The stage then
            // reports the first failure.
            if (sResult.getError() != null) {
                log.warn("When sending groupId={} has error: {}", groupId, msgResolver.resolve(sResult.getError()));
                if (failedResult == null) {
                    failedResult = sResult;
                }
            }
        }

        if (failedResult != null) {
            return failedResult;
        }

        // The result carries no data and is successful when every group was queued.
        StageResult<Collection<Registry>> res = new StageResult<>(null, true);
        return res;
    }

    protected StageResult notificationDF14(Long groupId) {
        var sdf14Request = new SdfClearingRequest();
        sdf14Request.setGroupId(groupId);

        // sendRequestToQueue returns a message key, and a null key is treated as a failed send.
        Long msgKey = kafkaSender.sendRequestToQueue("sdf14-process", sdf14Request);

        if (msgKey == null) {
            log.error("failed to put SDF14 request to kafka queue");
            // The failure carries the generic SessionGeneralError with the success flag false, and
            // the group id is not part of the error.
            return new StageResult(new EnumMessage(ClearingErrorInternal.SessionGeneralError), false);
        }

        return new StageResult(null, true);
    }

    /**
     * Works like notificationDF14, differing only in the topic name and the log text.
     */
    protected StageResult notificationDF05(Long groupId) {
        var sdf05Request = new SdfClearingRequest();
        sdf05Request.setGroupId(groupId);

        Long msgKey = kafkaSender.sendRequestToQueue("sdf05-process", sdf05Request);

        if (msgKey == null) {
            log.error("failed to put SDF05 request to kafka queue");
            return new StageResult(new EnumMessage(ClearingErrorInternal.SessionGeneralError), false);
        }

        return new StageResult(null, true);
    }
}
