/*
 * Maps ClearingCalendar entries to the CLEARING_CALENDAR table for the TemplateMapStore base, one
 * row per record holding its clearing date, company and day status. getFields, objectReader and
 * objectToField must agree on the six-column order ID, CREATED_AT, UPDATED_AT, CLEARING_DATE,
 * COMPANY_ID, DAY_STATUS.
 */
package ru.tordenor.clearing.imdg.businessobject;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.scheduler.ClearingCalendar;
import ru.tordenor.clearing.imdg.base.TemplateMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class ClearingCalendarMapStore extends TemplateMapStore<ClearingCalendar> {
    public ClearingCalendarMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_ClearingCalendar";
    }

    /**
     * @return the tableName
     */
    @Override
    public String getTableName() {
        return "CLEARING_CALENDAR";
    }

    @Override
    public String[] getFields() {
        return new String[]{
                "ID"
                ,"CREATED_AT"
                ,"UPDATED_AT"
                ,"CLEARING_DATE"
                ,"COMPANY_ID"
                ,"DAY_STATUS"

        };
    }

    @Override
    public ClearingCalendar objectReader(ResultSet resultSet) throws SQLException{
        final ClearingCalendar object = new ClearingCalendar();
        object.setId(resultSet.getObject("ID", Long.class));
        object.setCreated(getInstantFromTimestamp(resultSet,"CREATED_AT"));
        object.setUpdated(getInstantFromTimestamp(resultSet,"UPDATED_AT"));
        // Unlike the two audit timestamps, the clearing date is a LocalDate; objectToField
        // converts it back with toDateFromLocalDate.
        object.setClearingDate(getLocalDateFromSqlDate(resultSet,"CLEARING_DATE"));
        object.setCompanyId(resultSet.getObject("COMPANY_ID", Long.class));
        object.setDayStatus(resultSet.getObject("DAY_STATUS", String.class));
        return object;
    }

    @Override
    public Object[] objectToField(ClearingCalendar object) {
        // Six values in getFields order; DAY_STATUS is passed as the string the object holds.
        Object[] args = new Object[]{
                object.getId()
                , TimeUtil.toDateFromInstant(object.getCreated())
                , TimeUtil.toDateFromInstant(object.getUpdated())
                , TimeUtil.toDateFromLocalDate(object.getClearingDate())
                , object.getCompanyId()
                , object.getDayStatus()

        };
        return args;
    }
}
