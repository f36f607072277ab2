/*
 * Converts Session history entries into rows for SESSION_HISTORY, supplying the table name, map
 * name, column order and value extraction that TemplateEventMapStore works from. Spring builds it
 * as a component and injects the JdbcTemplate, which the constructor passes straight to the base
 * class.
 */
package ru.tordenor.clearing.imdg.businessevent;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.misc.Session;
import ru.zennonia.classes.statics.data.misc.SessionHistory;
import ru.tordenor.clearing.imdg.base.TemplateEventMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class SessionHistoryMapStore extends TemplateEventMapStore<SessionHistory> {

    public SessionHistoryMapStore(JdbcTemplate template) {
        super(template);
    }

    @Override
    public String getMapName() {
        return "Map_SessionHistory";
    }

    @Override
    public String getTableName() {
        return "SESSION_HISTORY";
    }

    @Override
    public String[] getFields() {
        return new String[] {
                "ID",
                "EVENT_TIME",
                "EVENT_USER_ID",
                "EVENT_TYPE",
                "SESSION_ID",
                "CREATED_AT",
                "UPDATED_AT",
                "CLEARING_DATE",
                "SESSION_STATUS",
                "COMPANY_ID",
                "SECURITY_ID",
                "USER_ID",
                "SECTION",
                "SESSION_TYPE",
                "WORKFLOW_STATUS"
        };
    }

    @Override
    public Object[] objectToField(SessionHistory historyLog) {
        // The entry must carry a Session; if getObject returns null, the first getter call below
        // throws NullPointerException.
        Session object = historyLog.getObject();
        // Fifteen values in the same order as getFields, with EVENT_USER_ID before EVENT_TYPE
        // here. The clearing date goes through TimeUtil.toDateFromLocalDate, while the event,
        // created and updated times use toDateFromInstant. EVENT_USER_ID comes from the history
        // entry, whereas USER_ID is the Session's own getUserId.
        Object[] args = new Object[]{
                historyLog.getId(),
                TimeUtil.toDateFromInstant(historyLog.getEventTime()),
                historyLog.getUserId(),
                historyLog.getEventType(),
                object.getId(),
                TimeUtil.toDateFromInstant(object.getCreated()),
                TimeUtil.toDateFromInstant(object.getUpdated()),
                TimeUtil.toDateFromLocalDate(object.getClearingDate()),
                object.getSessionStatus(),
                object.getCompanyId(),
                object.getSecurityId(),
                object.getUserId(),
                object.getSection(),
                object.getSessionType(),
                object.getWorkflowStatus()
        };

        return args;
    }
}
