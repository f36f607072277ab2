/*
 * Converts Launcher objects to and from rows of the LAUNCHER table for the map Map_Launcher
 * through the TemplateMapStore hooks: five column names, a row reader, and an argument array built
 * in the same column order. Created and updated times are Instant values on the object side, read
 * with the inherited timestamp helper and written with TimeUtil.
 */
package ru.tordenor.clearing.imdg.businessobject;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.scheduler.Launcher;
import ru.tordenor.clearing.imdg.base.TemplateMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class LauncherMapStore extends TemplateMapStore<Launcher> {

    public LauncherMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_Launcher";
    }

    @Override
    public String getTableName() {
        return "LAUNCHER";
    }

    @Override
    public String[] getFields() {
        return new String[]{
                "ID",
                "CREATED_AT",
                "UPDATED_AT",
                "SENDER_ID",
                "TASK"
        };
    }

    @Override
    public Launcher objectReader(ResultSet resultSet) throws SQLException {
        // SENDER_ID is read as a boxed Long, so a NULL sender stays null rather than turning into
        // 0.
        Launcher object = new Launcher();

        // Read fields --------------------------------------------------------------------------------------------------------------------------
        object.setId(resultSet.getObject("ID", Long.class));
        object.setCreated(getInstantFromTimestamp(resultSet, "CREATED_AT"));
        object.setUpdated(getInstantFromTimestamp(resultSet, "UPDATED_AT"));
        object.setSenderId(resultSet.getObject("SENDER_ID", Long.class));
        object.setTask(resultSet.getObject("TASK", String.class));

        return object;
    }

    @Override
    public Object[] objectToField(Launcher object) {
        // Five values, position for position with getFields: ID, CREATED_AT, UPDATED_AT,
        // SENDER_ID, TASK.
        Object[] args = new Object[]{
                object.getId(),
                TimeUtil.toDateFromInstant(object.getCreated()),
                TimeUtil.toDateFromInstant(object.getUpdated()),
                object.getSenderId(),
                object.getTask()
        };
        return args;
    }
}
