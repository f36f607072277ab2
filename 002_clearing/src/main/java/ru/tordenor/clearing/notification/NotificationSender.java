/*
 * Builds a NotificationNewRequest from the object type's key, a free-text comment and the
 * priority's key, then publishes it through KafkaSender to the "notification-new" queue. The log
 * line is written only after the send call returns, so a send failure skips it. A null objType or
 * priority throws NullPointerException before any request is sent.
 */
package ru.tordenor.clearing.notification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import ru.tordenor.clearing.platform.messaging.domain.cud.utilities.NotificationNewRequest;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.platform.enumeration.ObjectType;
import ru.tordenor.platform.enumeration.Priority;

@Component
public class NotificationSender {
    private final Logger log = LoggerFactory.getLogger(getClass());
    private final KafkaSender kafkaSender;

    @Autowired
    public NotificationSender(KafkaSender kafkaSender) {
        this.kafkaSender = kafkaSender;
    }

    public void sendNotification(ObjectType objType, String comment, Priority priority) {
        NotificationNewRequest reviseNotification = new NotificationNewRequest();
        reviseNotification.setObjectType(objType.getKey());
        reviseNotification.setComment(comment);
        reviseNotification.setPriority(priority.getKey());
        // The queue name is fixed here, so every notification from this class goes to the same
        // destination.
        kafkaSender.sendRequestToQueue("notification-new", reviseNotification);
        log.info("notification {} sent {}", objType, comment);
    }

}
