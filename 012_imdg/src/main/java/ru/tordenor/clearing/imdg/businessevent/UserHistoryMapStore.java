/*
 * Converts User history entries into USER_CLS_HISTORY rows for TemplateEventMapStore, providing
 * the map and table names, column order and per-entry values. The table and its id column use the
 * USER_CLS prefix while the map is named Map_UserHistory, so the two names do not share a stem as
 * they do in the other stores.
 */
package ru.tordenor.clearing.imdg.businessevent;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.user.User;
import ru.zennonia.classes.statics.data.user.UserHistory;
import ru.tordenor.clearing.imdg.base.TemplateEventMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class UserHistoryMapStore extends TemplateEventMapStore<UserHistory> {

    public UserHistoryMapStore(JdbcTemplate template) {
        super(template);
    }

    @Override
    public String getMapName() {
        return "Map_UserHistory";
    }

    @Override
    public String getTableName() {
        return "USER_CLS_HISTORY";
    }

    @Override
    public String[] getFields() {
        return new String[] {
                "ID",
                "EVENT_TIME",
                "EVENT_TYPE",
                "EVENT_USER_ID",
                "USER_CLS_ID",
                "CREATED_AT",
                "UPDATED_AT",
                "IDENTIFIER",
                "NAME",
                "FIRST_NAME",
                "LAST_NAME",
                "MIDDLE_NAME",
                "EMAIL"
        };
    }

    @Override
    public Object[] objectToField(UserHistory historyLog) {
        User object = historyLog.getObject();
        // Thirteen values matched by position to getFields: entry id, event time, EVENT_TYPE then
        // EVENT_USER_ID, followed by the User's id, created and updated times, identifier, name
        // parts and email. A null User from getObject throws NullPointerException at the first
        // getter.
        Object[] args = new Object[]{
                historyLog.getId(),
                TimeUtil.toDateFromInstant(historyLog.getEventTime()),
                historyLog.getEventType(),
                historyLog.getUserId(),
                object.getId(),
                TimeUtil.toDateFromInstant(object.getCreated()),
                TimeUtil.toDateFromInstant(object.getUpdated()),
                object.getIdentifier(),
                object.getName(),
                object.getFirstName(),
                object.getLastName(),
                object.getMiddleName(),
                object.getEmail()
        };

        return args;
    }
}
