/*
 * Creates and updates notifications in "Map_Notification" from two Kafka destinations and reports
 * status changes onward. A new notification always starts in PEND status, and its created and
 * updated times are the same. An update sets the status, records the requesting user as sender and
 * stamps the time. It then stores the notification and sends a feedback request, whose destination
 * depends on the object type. As in the other services, handlers are registered before init() is
 * called.
 */
package ru.tordenor.clearing.utility.service;

import java.time.Instant;
import java.time.LocalDate;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.producer.Producer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.misc.Notification;
import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.utilities.NotificationFeedbackRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.utilities.NotificationNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.utilities.NotificationUpdateRequest;
import ru.tordenor.clearing.platform.messaging.service.QueueConsumer;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.platform.enumeration.NotificationStatus;
import ru.tordenor.platform.enumeration.ObjectType;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;

@Service
public class NotificationService extends QueueConsumer implements InitializingBean {
    private final Logger log = LoggerFactory.getLogger(getClass());

    private final Imdg<Notification> notificationMap;
    /**
     * Used only for the feedback message sent after an update.
     */
    private final KafkaSender kafkaSender;

    @Autowired
    public NotificationService(Consumer<String, Object> kafkaQueue,
                               Producer<String, Object> kafkaProducer,
                               ImdgProvider imdgProvider,
                               KafkaSender kafkaSender) {
        super(kafkaQueue, kafkaProducer);

        notificationMap = imdgProvider.getImdg("Map_Notification", Notification.class);
        this.kafkaSender = kafkaSender;
    }

    @Override
    public void afterPropertiesSet() {

        callback(NotificationNewRequest.class)
                .setConsumer(this::notificationNewRequest)
                .forDestination("notification-new", callbacks::put);

        callback(NotificationUpdateRequest.class)
                .setConsumer(this::notificationUpdateRequest)
                .forDestination("notification-update", callbacks::put);

        init();
    }

    private void notificationNewRequest(BaseRequest<NotificationNewRequest> notificationNewRequestBaseRequest) {
        log.info("Starting notificationNewRequest {} processing...",
                notificationNewRequestBaseRequest.getId());

        NotificationNewRequest request = notificationNewRequestBaseRequest.getRequestPayload();
        // The built notification has no id yet; the one logged below comes from the insert.
        Notification notification = notificationBuilderFromNotificationNewRequest(request);
        notificationMap.insert(notification);

        log.info("NotificationNewRequest {} successfully processed! Generated id:\t{}",
                notificationNewRequestBaseRequest.getId(),
                notification.getId());
    }

    private void notificationUpdateRequest(BaseRequest<NotificationUpdateRequest> notificationUpdateRequestBaseRequest) {
        NotificationUpdateRequest request = notificationUpdateRequestBaseRequest.getRequestPayload();
        // A null payload gives a null id, which is then logged and used for the lookup.
        Long id = request == null ? null : request.getId();

        log.info("Starting notificationUpdateRequest {} processing by id: {} from user {}",
                notificationUpdateRequestBaseRequest.getId(),
                id,
                notificationUpdateRequestBaseRequest.getUserId());

        Notification notification = notificationMap.getSingleObjectByID(id);
        // When no notification matches, this throws before anything is changed, stored or sent.
        if (notification == null) {
            throw new NullPointerException("Notification by id:{" + id + "} is null!");
        }
        notification.setNotificationStatus(request.getNotificationStatus());
        // The sender is replaced by the user who made the update, not kept from the creation
        // request.
        notification.setSenderId(notificationUpdateRequestBaseRequest.getUserId());
        notification.setUpdated(Instant.now());

        // The map is updated before the feedback is sent, so if the send fails the new status is
        // already stored.
        notificationMap.update(notification);

        sendFeedbackString(notification);

        log.info("NotificationUpdateRequest {} successfully processed!",
                notificationUpdateRequestBaseRequest.getId());
    }

    private Notification notificationBuilderFromNotificationNewRequest(NotificationNewRequest request) {
        Notification notification = new Notification();

        // Clearing date is today's date in the JVM's default time zone.
        notification.setClearingDate(LocalDate.now());
        notification.setSenderId(request.getSenderId());
        notification.setAddresseeId(request.getAddresseeId());
        notification.setObjectType(request.getObjectType());
        notification.setObjectId(request.getObjectId());
        // The status comes from PEND and ignores anything the request might carry.
        notification.setNotificationStatus(NotificationStatus.PEND.getKey());
        notification.setComment(request.getComment());
        notification.setPriority(request.getPriority());
        // One Instant serves both timestamps, so a new notification has created equal to updated.
        Instant now = Instant.now();
        notification.setCreated(now);
        notification.setUpdated(now);

        return notification;
    }

    /**
     * Picks the feedback destination by comparing the object type to keys, ignoring case. A
     * statement goes to "clearing-notification-feedback", and account_active or account_block go
     * to "account-notification-feedback". Any other type only logs a warning, and no feedback is
     * sent.
     */
    private void sendFeedbackString(Notification notification) {
        String objectType = notification.getObjectType();
        if (objectType.equalsIgnoreCase(ObjectType.statement.getKey())) {
            kafkaSender.sendRequestToQueue(
                    "clearing-notification-feedback",
                    buildFeedbackRequest(notification.getId(), notification.getNotificationStatus()));
        } else if (objectType.equalsIgnoreCase(ObjectType.account_active.getKey())
                || objectType.equalsIgnoreCase(ObjectType.account_block.getKey())) {
            kafkaSender.sendRequestToQueue("account-notification-feedback",
                    buildFeedbackRequest(notification.getId(), notification.getNotificationStatus()));
        } else {
            log.warn("Unsupported notification type {}", objectType);
        }
    }

    /**
     * The feedback carries only the notification id and its new status.
     */
    private NotificationFeedbackRequest buildFeedbackRequest(Long notificationId, String status) {
        NotificationFeedbackRequest request = new NotificationFeedbackRequest();
        request.setNotificationId(notificationId);
        request.setNotificationStatus(status);

        return request;
    }
}
