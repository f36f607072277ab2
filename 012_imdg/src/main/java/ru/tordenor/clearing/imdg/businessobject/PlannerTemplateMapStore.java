/*
 * Maps PlannerTemplate objects to and from rows of the PLANNER_TEMPLATE table for the map
 * Map_PlannerTemplate. The columns are those of PLANNER without CLEARING_DATE, and ID, CREATED_AT
 * and UPDATED_AT come last rather than first. The TemplateMapStore base reads rows through
 * objectReader and writes the positional values from objectToField, so both arrays must keep this
 * file's order.
 */
package ru.tordenor.clearing.imdg.businessobject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalTime;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.scheduler.PlannerTemplate;
import ru.tordenor.clearing.imdg.base.TemplateMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class PlannerTemplateMapStore extends TemplateMapStore<PlannerTemplate> {
    public PlannerTemplateMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_PlannerTemplate";
    }

    @Override
    public String getTableName() {
        return "PLANNER_TEMPLATE";
    }

    @Override
    public String[] getFields() {
        // objectToField must follow this order, with TASK first and UPDATED_AT last. The order
        // differs from PlannerMapStore, so columns cannot be copied between the two by position.
        return new String[]{
            "TASK",
            "TASK_TIME",
            "MARKET",
            "SECTION",
            "SESSION_TYPE",
            "TASK_STATUS",
            "COMPANY_ID",
            "SECURITY_ID",
            "ID",
            "CREATED_AT",
            "UPDATED_AT"
        };
    }

    @Override
    public PlannerTemplate objectReader(ResultSet resultSet) throws SQLException {
        PlannerTemplate object = new PlannerTemplate();
            object.setTask(resultSet.getObject("TASK", String.class));
            // TASK_TIME is read as LocalTime by getObject, with no base helper.
            object.setTaskTime(resultSet.getObject("TASK_TIME", LocalTime.class));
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
    public Object[] objectToField(PlannerTemplate object) {
        // ID sits at index 8 and the two timestamps at 9 and 10, matching getFields. taskTime is
        // bound as a LocalTime without conversion.
        Object[] args = {
            object.getTask(),
            object.getTaskTime(),
            object.getMarket(),
            object.getSection(),
            object.getSessionType(),
            object.getTaskStatus(),
            object.getCompanyId(),
            object.getSecurityId(),
            object.getId(),
            TimeUtil.toDateFromInstant(object.getCreated()),
            TimeUtil.toDateFromInstant(object.getUpdated())
        };
        return args;
    }

}
