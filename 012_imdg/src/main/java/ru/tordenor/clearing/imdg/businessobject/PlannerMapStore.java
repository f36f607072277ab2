/*
 * Maps Planner objects to and from rows of the PLANNER table for the map Map_Planner. The
 * TemplateMapStore base takes the map name, table name and column list from the overrides. It
 * builds objects from rows with objectReader and gets positional bind values from objectToField,
 * which must follow getFields. TASK_TIME is the one temporal column handled without the base
 * helpers or TimeUtil.
 */
package ru.tordenor.clearing.imdg.businessobject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalTime;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.scheduler.Planner;
import ru.tordenor.clearing.imdg.base.TemplateMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class PlannerMapStore extends TemplateMapStore<Planner> {
    public PlannerMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_Planner";
    }

    @Override
    public String getTableName() {
        return "PLANNER";
    }

    @Override
    public String[] getFields() {
        // objectToField must follow this order, with ID first and SECURITY_ID last.
        return new String[]{
            "ID",
            "CREATED_AT",
            "UPDATED_AT",
            "TASK",
            "TASK_TIME",
            "CLEARING_DATE",
            "MARKET",
            "SECTION",
            "SESSION_TYPE",
            "TASK_STATUS",
            "COMPANY_ID",
            "SECURITY_ID"
        };
    }

    @Override
    public Planner objectReader(ResultSet resultSet) throws SQLException {
        Planner object = new Planner();
            // Setters run in a different order from getFields, which is harmless because every
            // value is looked up by column name.
            object.setTask(resultSet.getObject("TASK", String.class));
            // TASK_TIME is read straight into LocalTime by getObject. This relies on the JDBC
            // driver supporting the TIME to LocalTime mapping.
            object.setTaskTime(resultSet.getObject("TASK_TIME", LocalTime.class));
            object.setClearingDate(getLocalDateFromSqlDate(resultSet, "CLEARING_DATE"));
            object.setMarket(resultSet.getObject("MARKET", String.class));
            object.setSection(resultSet.getObject("SECTION", String.class));
            object.setSessionType(resultSet.getObject("SESSION_TYPE", String.class));
            object.setTaskStatus(resultSet.getObject("TASK_STATUS", String.class));
            object.setCompanyId(resultSet.getObject("COMPANY_ID", Long.class));
            object.setSecurityId(resultSet.getObject("SECURITY_ID", Long.class));
            object.setId(resultSet.getObject("ID", Long.class));
            object.setCreated(getInstantFromTimestamp(resultSet, "CREATED_AT"));
            object.setUpdated(getInstantFromTimestamp(resultSet,"UPDATED_AT"));
        return object;
    }

    @Override
    public Object[] objectToField(Planner object) {
        // taskTime is bound as a LocalTime without TimeUtil, unlike the two timestamps and
        // CLEARING_DATE. It sits at index 4 to match TASK_TIME.
        Object[] args = {
            object.getId(),
            TimeUtil.toDateFromInstant(object.getCreated()),
            TimeUtil.toDateFromInstant(object.getUpdated()),
            object.getTask(),
            object.getTaskTime(),
            TimeUtil.toDateFromLocalDate(object.getClearingDate()),
            object.getMarket(),
            object.getSection(),
            object.getSessionType(),
            object.getTaskStatus(),
            object.getCompanyId(),
            object.getSecurityId()
        };
        return args;
    }

}
