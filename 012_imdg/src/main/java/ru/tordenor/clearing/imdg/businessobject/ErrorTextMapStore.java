/*
 * Maps ErrorText objects to and from ERROR_TEXT rows for the map Map_ErrorText. getFields lists
 * seven columns. objectReader fills one object from the current ResultSet row by label.
 * objectToField returns values in the same order, converting time values with TimeUtil.
 */
package ru.tordenor.clearing.imdg.businessobject;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.messages.ErrorText;
import ru.tordenor.clearing.imdg.base.TemplateMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class ErrorTextMapStore extends TemplateMapStore<ErrorText> {

    /**
     * Spring passes the JdbcTemplate in because the class is a component.
     */
    public ErrorTextMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_ErrorText";
    }

    @Override
    public String getTableName() {
        return "ERROR_TEXT";
    }

    @Override
    public String[] getFields() {
        // The order here is matched position by position in objectToField, with ID first and
        // CLEARING_DATE last.
        return new String[]{
                "ID",
                "CREATED_AT",
                "UPDATED_AT",
                "ERROR_CODE_ID",
                "TEXT",
                "USER_ID",
                "CLEARING_DATE"
        };
    }

    @Override
    public ErrorText objectReader(ResultSet resultSet) throws SQLException {
        ErrorText object = new ErrorText();
                // Boxed getObject calls return null for SQL NULL, so an ErrorText with no USER_ID
                // keeps a null userId rather than 0.
                object.setId(resultSet.getObject("ID", Long.class));
                object.setCreated(getInstantFromTimestamp(resultSet, "CREATED_AT"));
                object.setUpdated(getInstantFromTimestamp(resultSet, "UPDATED_AT"));
                object.setErrorCodeId(resultSet.getObject("ERROR_CODE_ID", Long.class));
                object.setText(resultSet.getObject("TEXT", String.class));
                object.setUserId(resultSet.getObject("USER_ID", Long.class));
                object.setClearingDate(getLocalDateFromSqlDate(resultSet, "CLEARING_DATE"));

        return object;
    }

    @Override
    public Object[] objectToField(ErrorText object) {
        // The seventh value converts the LocalDate clearing date through TimeUtil to line up with
        // CLEARING_DATE.
        Object[] args = new Object[]{
                object.getId(),
                TimeUtil.toDateFromInstant(object.getCreated()),
                TimeUtil.toDateFromInstant(object.getUpdated()),
                object.getErrorCodeId(),
                object.getText(),
                object.getUserId(),
                TimeUtil.toDateFromLocalDate(object.getClearingDate())
        };

        return args;
    }
}
