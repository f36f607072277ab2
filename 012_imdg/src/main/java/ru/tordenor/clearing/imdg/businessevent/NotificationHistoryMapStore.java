/*
 * Persists notification history events into NOTIFICATION_HISTORY for the cache map
 * Map_NotificationHistory. objectToField turns each event and the Notification snapshot it carries
 * into a row array whose positions match the columns listed by getFields.
 */
package ru.tordenor.clearing.imdg.businessevent;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.misc.Notification;
import ru.zennonia.classes.statics.data.misc.NotificationHistory;
import ru.tordenor.clearing.imdg.base.TemplateEventMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class NotificationHistoryMapStore extends TemplateEventMapStore<NotificationHistory> {

    public NotificationHistoryMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_NotificationHistory";
    }

    @Override
    public String getTableName() {
        return "NOTIFICATION_HISTORY";
    }

    @Override
    public String[] getFields() {
        // There are fifteen columns: four for the event envelope, then the notification id, its
        // created and updated times and its payload fields. objectToField must supply its values
        // in exactly this order.
        return new String[]{"ID", "EVENT_TIME", "EVENT_USER_ID", "EVENT_TYPE", "NOTIFICATION_ID", "CREATED_AT", "UPDATED_AT",
                "CLEARING_DATE", "SENDER_ID", "ADDRESSEE_ID", "OBJECT_TYPE", "OBJECT_ID", "NOTIFICATION_STATUS", "COMMENT", "PRIORITY"};
    }

    @Override
    public Object[] objectToField(NotificationHistory historyLog) {
        Notification notification = historyLog.getObject();
        // CLEARING_DATE is a LocalDate and converts with toDateFromLocalDate; created and updated
        // are Instants and use toDateFromInstant.
        Object[] args = new Object[]{historyLog.getId(), TimeUtil.toDateFromInstant(historyLog.getEventTime()),
                historyLog.getUserId(), historyLog.getEventType(), notification.getId(), TimeUtil.toDateFromInstant(notification.getCreated()),
                TimeUtil.toDateFromInstant(notification.getUpdated()), TimeUtil.toDateFromLocalDate(notification.getClearingDate()),
                notification.getSenderId(), notification.getAddresseeId(), notification.getObjectType(), notification.getObjectId(),
                notification.getNotificationStatus(), notification.getComment(), notification.getPriority()};
        return args;
    }
}
