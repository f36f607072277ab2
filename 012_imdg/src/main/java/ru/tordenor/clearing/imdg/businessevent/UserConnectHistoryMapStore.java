/*
 * Records UserConnect history entries in USER_CONNECT_HISTORY via TemplateEventMapStore, which
 * takes its map name, table name, column order and value converter from this class. A row holds
 * the event data of the entry plus the connection snapshot: connect and disconnect times, server
 * and client IP, state, clearing date, and error code and text ids.
 */
package ru.tordenor.clearing.imdg.businessevent;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.user.UserConnect;
import ru.zennonia.classes.statics.data.user.UserConnectHistory;
import ru.tordenor.clearing.imdg.base.TemplateEventMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class UserConnectHistoryMapStore extends TemplateEventMapStore<UserConnectHistory> {

    public UserConnectHistoryMapStore(JdbcTemplate template) {
        super(template);
    }

    @Override
    public String getMapName() {
        return "Map_UserConnectHistory";
    }

    @Override
    public String getTableName() {
        return "USER_CONNECT_HISTORY";
    }

    @Override
    public String[] getFields() {
        // EVENT_TYPE precedes EVENT_USER_ID in this table, the same order as
        // SecurityHistoryMapStore and UserHistoryMapStore but the reverse of the session and
        // registry stores.
        return new String[] {
                "ID",
                "EVENT_TIME",
                "EVENT_TYPE",
                "EVENT_USER_ID",
                "USER_CONNECT_ID",
                "CREATED_AT",
                "UPDATED_AT",
                "USER_ID",
                "CONNECTION_TIME",
                "DISCONNECTION_TIME",
                "SERVER_IP",
                "CLIENT_IP",
                "CONNECTION_STATE",
                "CLEARING_DATE",
                "ERROR_CODE_ID",
                "ERROR_TEXT_ID"
        };
    }

    @Override
    public Object[] objectToField(UserConnectHistory historyLog) {

        UserConnect object = historyLog.getObject();
        // Sixteen values matched by position to getFields. Five time values go through
        // TimeUtil.toDateFromInstant and the clearing date through toDateFromLocalDate. USER_ID
        // comes from the UserConnect object, while EVENT_USER_ID comes from the history entry.
        Object[] args = new Object[]{
                historyLog.getId(),
                TimeUtil.toDateFromInstant(historyLog.getEventTime()),
                historyLog.getEventType(),
                historyLog.getUserId(),
                object.getId(),
                TimeUtil.toDateFromInstant(object.getCreated()),
                TimeUtil.toDateFromInstant(object.getUpdated()),
                object.getUserId(),
                TimeUtil.toDateFromInstant(object.getConnectionTime()),
                TimeUtil.toDateFromInstant(object.getDisconnectionTime()),
                object.getServerIp(),
                object.getClientIp(),
                object.getConnectionState(),
                TimeUtil.toDateFromLocalDate(object.getClearingDate()),
                object.getErrorCodeId(),
                object.getErrorTextId()
        };

        return args;
    }
}
