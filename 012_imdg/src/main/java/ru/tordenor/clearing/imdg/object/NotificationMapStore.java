/*
 * Keeps notifications between the NOTIFICATION table and Map_Notification. getFields lists the
 * columns, objectReader rebuilds a Notification by column name, and objectToField writes the
 * values back in that list's order. Unlike its siblings here, it also overrides loadAllKeys, so
 * the keys this store loads come from a base helper driven by the clearing date column instead of
 * the inherited key loading.
 */
package ru.tordenor.clearing.imdg.object;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.misc.Notification;
import ru.tordenor.clearing.imdg.base.TemplateMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class NotificationMapStore extends TemplateMapStore<Notification> {

    public NotificationMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() { return "Map_Notification";}

    @Override
    public String getTableName() {
        return "NOTIFICATION";
    }

    @Override
    public String[] getFields() {
        String fields[] = {"ID"
                ,"CREATED_AT"
                ,"UPDATED_AT"
                ,"CLEARING_DATE"
                ,"SENDER_ID"
                ,"ADDRESSEE_ID"
                ,"OBJECT_TYPE"
                ,"OBJECT_ID"
                ,"NOTIFICATION_STATUS"
                ,"COMMENT"
                ,"PRIORITY"
        };
        return fields;
    }

    @Override
    public Iterable<Long> loadAllKeys() {
        // The column name is passed in lower case while getFields uses upper case; the false flag
        // goes to defaultLoadAllKeysOnTodayByField unchanged, and its effect is decided by that
        // helper.
        return defaultLoadAllKeysOnTodayByField("clearing_date", false);
    }

    @Override
    public Notification objectReader(ResultSet resultSet) throws SQLException {
        Notification notification = new Notification();
        notification.setId(resultSet.getObject("ID", Long.class));
        // CREATED_AT and UPDATED_AT are timestamps read as Instant, while CLEARING_DATE is a plain
        // date read as LocalDate; the write side mirrors this with toDateFromInstant and
        // toDateFromLocalDate.
        notification.setCreated(getInstantFromTimestamp(resultSet, "CREATED_AT"));
        notification.setUpdated(getInstantFromTimestamp(resultSet, "UPDATED_AT"));
        notification.setClearingDate(getLocalDateFromSqlDate(resultSet, "CLEARING_DATE"));
        notification.setSenderId(resultSet.getObject("SENDER_ID", Long.class));
        notification.setAddresseeId(resultSet.getObject("ADDRESSEE_ID", Long.class));
        notification.setObjectType(resultSet.getObject("OBJECT_TYPE", String.class));
        notification.setObjectId(resultSet.getObject("OBJECT_ID", Long.class));
        notification.setNotificationStatus(resultSet.getObject("NOTIFICATION_STATUS", String.class));
        notification.setComment(resultSet.getObject("COMMENT", String.class));
        notification.setPriority(resultSet.getObject("PRIORITY", String.class));
        return notification;
    }

    @Override
    public Object[] objectToField(Notification object) {
        // Eleven values in getFields order, with ID first and PRIORITY last; the two timestamps
        // and the clearing date are converted through TimeUtil.
        Object[] args = {
                object.getId()
                ,TimeUtil.toDateFromInstant(object.getCreated())
                ,TimeUtil.toDateFromInstant(object.getUpdated())
                ,TimeUtil.toDateFromLocalDate(object.getClearingDate())
                ,object.getSenderId()
                ,object.getAddresseeId()
                ,object.getObjectType()
                ,object.getObjectId()
                ,object.getNotificationStatus()
                ,object.getComment()
                ,object.getPriority()
        };
        return args;
    }
}
