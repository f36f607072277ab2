/*
 * Maps USER_CONNECT rows to UserConnect objects and back for the map Map_UserConnect. Besides the
 * usual created and updated timestamps, it carries connection and disconnection times, which are
 * also read as Instant, and a clearing date read as LocalDate. objectReader and objectToField both
 * follow the twelve-column order of getFields.
 */
package ru.tordenor.clearing.imdg.businessobject;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.user.UserConnect;
import ru.tordenor.clearing.imdg.base.TemplateMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class UserConnectMapStore extends TemplateMapStore<UserConnect> {

    public UserConnectMapStore(JdbcTemplate template) {
        super(template);
    }

    @Override
    public String getMapName() {
        return "Map_UserConnect";
    }

    @Override
    public String getTableName() {
        return "USER_CONNECT";
    }

    @Override
    public String[] getFields() {
        return new String[] {"ID", "CREATED_AT", "UPDATED_AT", "USER_ID", "CONNECTION_TIME", "DISCONNECTION_TIME", "SERVER_IP", "CLIENT_IP", "CONNECTION_STATE", "CLEARING_DATE", "ERROR_CODE_ID", "ERROR_TEXT_ID"};
    }

    @Override
    public UserConnect objectReader(ResultSet rs) throws SQLException {
        UserConnect user = new UserConnect();
        user.setId(rs.getObject("ID", Long.class));
        user.setCreated(getInstantFromTimestamp(rs, "CREATED_AT"));
        user.setUpdated(getInstantFromTimestamp(rs, "UPDATED_AT"));
        user.setUserId(rs.getObject("USER_ID", Long.class));
        // The connection and disconnection times use the same inherited timestamp helper as
        // CREATED_AT and UPDATED_AT.
        user.setConnectionTime(getInstantFromTimestamp(rs, "CONNECTION_TIME"));
        user.setDisconnectionTime(getInstantFromTimestamp(rs, "DISCONNECTION_TIME"));
        // The IP addresses are kept as strings exactly as stored, with no parsing.
        user.setServerIp(rs.getObject("SERVER_IP", String.class));
        user.setClientIp(rs.getObject("CLIENT_IP", String.class));
        user.setConnectionState(rs.getObject("CONNECTION_STATE", String.class));
        user.setClearingDate(getLocalDateFromSqlDate(rs, "CLEARING_DATE"));
        user.setErrorCodeId(rs.getObject("ERROR_CODE_ID", Long.class));
        user.setErrorTextId(rs.getObject("ERROR_TEXT_ID", Long.class));
        return user;
    }

    @Override
    public Object[] objectToField(UserConnect uc) {
        // The four Instant fields go through toDateFromInstant and the clearing date goes through
        // toDateFromLocalDate; positions 4 and 5 are the connection and disconnection times, and
        // position 9 is the clearing date.
        Object[] p = {
            uc.getId(),
            TimeUtil.toDateFromInstant(uc.getCreated()),
            TimeUtil.toDateFromInstant(uc.getUpdated()),
            uc.getUserId(),
            TimeUtil.toDateFromInstant(uc.getConnectionTime()),
            TimeUtil.toDateFromInstant(uc.getDisconnectionTime()),
            uc.getServerIp(),
            uc.getClientIp(),
            uc.getConnectionState(),
            TimeUtil.toDateFromLocalDate(uc.getClearingDate()),
            uc.getErrorCodeId(),
            uc.getErrorTextId()
        };
        return p;
    }
}
