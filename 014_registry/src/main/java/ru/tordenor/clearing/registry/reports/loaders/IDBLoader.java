/*
 * Base for loaders that read one table over a configured date period and map each row to an
 * object. Subclasses supply the SQL, the row mapping and the class name used in logs. loadObjects
 * binds the period, runs the query through the shared template, times the load and wraps any
 * failure.
 */
package ru.tordenor.clearing.registry.reports.loaders;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

import ru.tordenor.clearing.registry.conf.properties.PeriodProperties;

public abstract class IDBLoader<T extends IDBObject> {
    /**
     * Using the runtime class makes every log line name the concrete subclass.
     */
    protected final Logger log = LoggerFactory.getLogger(this.getClass());
    protected final PeriodProperties periodProperties;
    protected final NamedParameterJdbcTemplate clearingJdbc;

    protected IDBLoader(PeriodProperties periodProperties, NamedParameterJdbcTemplate clearingJdbc) {
        this.periodProperties = periodProperties;
        this.clearingJdbc = clearingJdbc;
    }

    public List<T> loadObjects() {
        log.trace("Загрузчик {}", this.getClass().getSimpleName());
        long timer = System.currentTimeMillis();
        try {
            String sql = sqlQuery();
            // The assertion runs only with -ea; otherwise a missing placeholder shows up as a
            // query error at execution.
            assert sql.contains(":startDate") && sql.contains(":endDate");
            MapSqlParameterSource parameterSource = new MapSqlParameterSource();
            parameterSource.addValue("startDate", periodProperties.getStartDate());
            LocalDate endDate = periodProperties.getEndDate();
            // One day is added so that a strict "< :endDate" still covers the whole last day: a
            // period ending on day D binds D+1.
            endDate = endDate.plusDays(1);
            parameterSource.addValue("endDate", endDate);
            log.debug("Запрос SQL: \"{}\", с параметрами: startDate={}, endDate={}", sql,
                    periodProperties.getStartDate(), endDate);
            return clearingJdbc.query(sql, parameterSource, (rs, rowNum) -> fromRS(rs));
        } catch (Exception e) {
            log.error("Не могу загрузить объект класса %s, причина:".formatted(getDBObjectClass()), e);
            // Nothing partial is returned: the failure is logged with the object class and
            // rethrown.
            throw new RuntimeException(e);
        } finally {
            // The elapsed time is logged in the finally block, so it appears even when the load
            // fails.
            timer = System.currentTimeMillis() - timer;
            log.debug("Загрузка {} завершена за {} ms", getDBObjectClass().getSimpleName(), timer);
        }
    }

    protected abstract T fromRS(ResultSet resultSet) throws SQLException;

    protected abstract String sqlQuery();

    protected abstract Class<T> getDBObjectClass();

}
