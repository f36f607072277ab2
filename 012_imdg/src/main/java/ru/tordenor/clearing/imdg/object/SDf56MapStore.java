/*
 * Maps rows of table S_DF56 to SDf56 objects and back for the map "Map_sDf56", using the same
 * inherited TemplateMapStore hooks as the other stores. getFields and objectToField list the
 * columns and their values in matching order. loadAllKeys offers only ids generated on the current
 * day.
 */
package ru.tordenor.clearing.imdg.object;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.sdf.SDf56;
import ru.tordenor.clearing.imdg.base.TemplateMapStore;
import ru.tordenor.platform.utils.log.ExceptionUtils;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class SDf56MapStore extends TemplateMapStore<SDf56> {

    public SDf56MapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }                           


    @Override
    public String getMapName() {
        return "Map_sDf56";
    }    


    @Override
    public String getTableName() {
        return "S_DF56";
    }   

    /**
     * Column order here must match the value order in objectToField.
     */
    @Override
    public String[] getFields() {
        return new String[] {"ID",
                            "NUMBER",
                            "START_DATETIME",
                            "END_DATETIME",
                            "ACCOUNT",
                            "DEAL",            
                            "GENERATION_TIME",
                            "GENERATION_ID",
                            };
    }

    /**
     * Same day filter as in SDf55MapStore: only ids whose generation_time falls on today's date in
     * the JVM zone are returned, and any failure is logged and rethrown.
     */
    @Override
    public Iterable<Long> loadAllKeys() {
        log.debug("loadAllKeys from " + getTableName());
        try {
            List<Long> keys = jdbcTemplate.query("select id from " + getTableName() + " where cast(generation_time as date) = ?", new Object[]{LocalDate.now()}, (resultSet, i) -> resultSet.getLong("id"));
            return keys;
        }
        catch (Throwable e) {
            log.error("{}", ExceptionUtils.getStackTrace(e));
            throw e;
        }
        
    }

    /**
     * Reads the current row by column name; NUMBER and the START/END_DATETIME columns are taken as
     * strings, not as temporal types.
     */
    @Override
    public SDf56 objectReader(ResultSet resultSet) throws SQLException {
        SDf56 object = new SDf56();
        object.setId(resultSet.getObject("ID", Long.class)); 
        object.setNumber(resultSet.getObject("NUMBER", String.class)); 
        object.setStart_datetime(resultSet.getObject("START_DATETIME", String.class)); 
        object.setEnd_datetime(resultSet.getObject("END_DATETIME", String.class)); 
        object.setAccount(resultSet.getObject("ACCOUNT", String.class)); 
        object.setDeal(resultSet.getObject("DEAL", String.class));
        object.setGenerationTime(getInstantFromTimestamp(resultSet, "GENERATION_TIME")); 
        object.setGenerationId(resultSet.getObject("GENERATION_ID", Long.class));

        return object;
    }

    @Override
    public Object[] objectToField(SDf56 object) {

        // GENERATION_TIME is the only converted value (Instant to date via TimeUtil), and its
        // position follows getFields.
        Object[] args = new Object[]{object.getId(),
                    object.getNumber(),
                    object.getStart_datetime(),
                    object.getEnd_datetime(),
                    object.getAccount(),
                    object.getDeal(),
                    TimeUtil.toDateFromInstant(object.getGenerationTime()),
                    object.getGenerationId()
        };

        return args;
    }

}
