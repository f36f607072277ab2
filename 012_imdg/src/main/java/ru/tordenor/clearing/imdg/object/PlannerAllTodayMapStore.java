/*
 * Binds the PLANNER_ALL_TODAY table to the map named Map_PlannerAllToday by giving
 * TemplateMapStore a table name, a column list and two converters. objectReader turns one
 * result-set row into a PlannerAllToday, and objectToField flattens one back into a positional
 * argument array. The column list and the argument array line up slot by slot, so an added,
 * removed or reordered column has to be changed in getFields, objectReader and objectToField
 * together.
 */
package ru.tordenor.clearing.imdg.object;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;

import ru.zennonia.classes.statics.data.scheduler.PlannerAllToday;
import ru.tordenor.clearing.imdg.base.TemplateMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

public class PlannerAllTodayMapStore extends TemplateMapStore<PlannerAllToday> {
    public PlannerAllTodayMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_PlannerAllToday";
    }

    @Override
    public String getTableName() {
        return "PLANNER_ALL_TODAY";
    }

    @Override
    public String[] getFields() {
        return new String[]{"ID", "TASK", "TASK_TIME", "CLEARING_DATE", "MARKET", "SECTION", "SESSION_TYPE", "TASK_STATUS", "COMPANY_ID", "SECURITY_ID", "PARENT", "PARENT_ID"};
    }

    @Override
    public PlannerAllToday objectReader(ResultSet resultSet) throws SQLException {

        // Columns are fetched by name, so the order of these reads does not matter, and reading ID
        // last has no effect. getObject with Long.class yields null for a SQL NULL rather than 0,
        // so a missing company, security or parent id stays null.
        PlannerAllToday object = new PlannerAllToday();
        object.setTask(resultSet.getObject("TASK", String.class));
        object.setTaskTime(getLocalTimeFromSqlTime(resultSet, "TASK_TIME"));
        object.setClearingDate(getLocalDateFromSqlDate(resultSet, "CLEARING_DATE"));
        object.setMarket(resultSet.getObject("MARKET", String.class));
        object.setSection(resultSet.getObject("SECTION", String.class));
        object.setSessionType(resultSet.getObject("SESSION_TYPE", String.class));
        object.setTaskStatus(resultSet.getObject("TASK_STATUS", String.class));
        object.setCompanyId(resultSet.getObject("COMPANY_ID", Long.class));
        object.setSecurityId(resultSet.getObject("SECURITY_ID", Long.class));
        object.setParent(resultSet.getObject("PARENT", String.class));
        object.setParentId(resultSet.getObject("PARENT_ID", Long.class));
        object.setId(resultSet.getObject("ID", Long.class));

        return object;
    }

    @Override
    public Object[] objectToField(PlannerAllToday object) {
        Object[] args = {object.getId(),object.getTask(), TimeUtil.toDateFromLocalTime(object.getTaskTime()), TimeUtil.toDateFromLocalDate(object.getClearingDate()),
                object.getMarket(), object.getSection(), object.getSessionType(), object.getTaskStatus(), object.getCompanyId(),
                object.getSecurityId(), object.getParent(), object.getParentId()};
        return args;
    }

}
