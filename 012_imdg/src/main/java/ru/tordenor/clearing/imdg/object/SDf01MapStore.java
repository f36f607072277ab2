/*
 * Binds S_DF01 to Map_SDf01 and overrides loadAllKeys so that it returns only the ids of rows
 * generated on the current date. objectReader reads one row into an SDf01, keeping every business
 * column as text and only the generation time as Instant. objectToField flattens an object back in
 * the exact order of getFields. The sixteen names and the sixteen array slots must stay aligned,
 * since position is what ties a value to its column.
 */
package ru.tordenor.clearing.imdg.object;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.sdf.SDf01;
import ru.tordenor.clearing.imdg.base.TemplateMapStore;
import ru.tordenor.platform.utils.log.ExceptionUtils;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class SDf01MapStore extends TemplateMapStore<SDf01> {

    public SDf01MapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_SDf01";
    }

    @Override
    public String getTableName() {
        return "S_DF01";
    }

    @Override
    public String[] getFields() {
        return new String[]{"ID",	"CURR_CODE", "ACCOUNT",	"REMAINDER", "DEAL", "ACC_CODE", "DAT", "MARKET", "ACC_NAME",
                "ACC_TYPE", "SUMENGAGE", "SUMUNBLOCK",	"FILE_TYPE", "FILE_NAME", "GENERATION_TIME", "GENERATION_ID"};
    }

    @Override
    public Iterable<Long> loadAllKeys() {
        // jdbcTemplate and log are inherited from TemplateMapStore. The table name in the query is
        // built from getTableName, not taken from input.
        log.debug("loadAllKeys from " + getTableName());
        try {
            // Casting generation_time to a date drops the time of day, so any row generated today
            // matches: one stamped 00:01 today is returned and one stamped 23:59 yesterday is not.
            // LocalDate.now() uses the JVM's default time zone, so "today" follows the server
            // clock.
            List<Long> keys = jdbcTemplate.query("select id from " + getTableName() + " where cast(generation_time as date) = ?",
                    new Object[]{LocalDate.now()},
                    (resultSet, rowNum) -> resultSet.getLong("id"));
            return keys;
        } catch (Throwable e) {
            // The full stack trace is logged and the same exception is rethrown, so a failed query
            // still reaches the caller instead of yielding an empty key list.
            log.error("{}", ExceptionUtils.getStackTrace(e));
            throw e;
        }
    }

    @Override
    public SDf01 objectReader(ResultSet resultSet) throws SQLException {

        SDf01 object = new SDf01();

        object.setId(resultSet.getObject("ID", Long.class));
        object.setCurr_code(resultSet.getObject("CURR_CODE", String.class));
        object.setAccount(resultSet.getObject("ACCOUNT", String.class));
        // Amount-like columns such as REMAINDER, SUMENGAGE and SUMUNBLOCK are read as String and
        // passed through as text, with no numeric parsing in either direction.
        object.setRemainder(resultSet.getObject("REMAINDER", String.class));
        object.setDeal(resultSet.getObject("DEAL", String.class));
        object.setAcc_code(resultSet.getObject("ACC_CODE", String.class));
        object.setDat(resultSet.getObject("DAT", String.class));
        object.setMarket(resultSet.getObject("MARKET", String.class));
        object.setAcc_name(resultSet.getObject("ACC_NAME", String.class));
        object.setAcc_type(resultSet.getObject("ACC_TYPE", String.class));
        object.setSumengage(resultSet.getObject("SUMENGAGE", String.class));
        object.setSumunblock(resultSet.getObject("SUMUNBLOCK", String.class));
        object.setFile_type(resultSet.getObject("FILE_TYPE", String.class));
        object.setFileName(resultSet.getObject("FILE_NAME", String.class));
        object.setGenerationTime(getInstantFromTimestamp(resultSet, "GENERATION_TIME"));
        object.setGenerationId(resultSet.getObject("GENERATION_ID", Long.class));

        return object;
    }

    @Override
    public Object[] objectToField(SDf01 object) {
        Object[] args = {object.getId(),
                object.getCurr_code(),
                object.getAccount(),
                object.getRemainder(),
                object.getDeal(),
                object.getAcc_code(),
                object.getDat(),
                object.getMarket(),
                object.getAcc_name(),
                object.getAcc_type(),
                object.getSumengage(),
                object.getSumunblock(),
                object.getFile_type(),
                object.getFileName(),
                TimeUtil.toDateFromInstant(object.getGenerationTime()),
                object.getGenerationId()};
        return args;
    }
}
