/*
 * Moves the stored execution and registry dates forward so that the newest trading date in each
 * table becomes today. run shifts execution_currency, execution_fond and execution_deposit, each
 * by its own day count. It then shifts registry by the execution_deposit count, which is why
 * processExecutionDeposit must run before processRegistry. After each UPDATE the matching
 * Hazelcast map is evicted and reloaded so that cached entries carry the new dates.
 */
package ru.tordenor.clearing.tester.models.stages;

import com.hazelcast.core.IMap;

import java.io.IOException;
import java.sql.Date;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;

import ru.tordenor.clearing.tester.models.PipelineContext;
import ru.tordenor.clearing.tester.models.Stage;

public class MockDatesForExecution implements Stage {
    private static final Logger log = LoggerFactory.getLogger(MockDatesForExecution.class);

    private final Map<String, IMap<Long, Object>> mapOfTables;
    private final JdbcTemplate jdbcTemplate;
    /**
     * Set by processExecutionDeposit and read by processRegistry. It stays null when
     * execution_deposit has no trading_date, and run does not reset it, so a value from an earlier
     * run on the same instance is kept.
     */
    private Long executionDepositDelta = null;

    public MockDatesForExecution(Map<String, IMap<Long, Object>> mapOfTables, JdbcTemplate jdbcTemplate) {
        this.mapOfTables = mapOfTables;
        this.jdbcTemplate = jdbcTemplate;
    }

    @Override
    public void run(PipelineContext context) throws InterruptedException, IOException {
        log.info("Start mocking dates in Hazelcast");

        processExecutionCurrency();
        processExecutionFond();
        processExecutionDeposit();

        // registry is shifted only when a deposit delta is known; an empty execution_deposit
        // leaves registry as it is.
        if (executionDepositDelta != null)
            processRegistry();
        else
            log.debug("executionDepositDelta is null, skipping processRegistry()");

        log.info("Finish mocking dates in Hazelcast");
    }

    private void processExecutionCurrency() {
        log.debug("Start mocking dates in table ExecutionCurrency");
        // An aggregate without GROUP BY always returns one row, so queryForMap does not fail on an
        // empty table; MAX then yields null, and the else branch logs and skips the table.
        Map<String, Object> dates = jdbcTemplate.queryForMap("SELECT MAX(trading_date) as trading_date_max from execution_currency;");

        if (dates.get("trading_date_max") != null) {
            // The value is cast to java.sql.Date, so trading_date must come back as that type. A
            // latest trading_date 10 days ago gives 10, while one 3 days in the future gives -3
            // and moves the dates back.
            long daysBetween = ChronoUnit.DAYS.between(((Date) dates.get("trading_date_max")).toLocalDate(), LocalDate.now());
            // Every row gets the same shift, so the spacing between rows is kept; with 10 days the
            // fragment reads trading_date+interval '10' day.
            String sql = "UPDATE execution_currency SET trading_date=trading_date+interval '" + daysBetween + "' day, " +
                    "clearing_date=clearing_date+interval '" + daysBetween + "' day, " +
                    "settlement_date=settlement_date+interval '" + daysBetween + "' day, " +
                    "exchange_execution_time=exchange_execution_time+interval '" + daysBetween + "' day, " +
                    "exchange_execution_microseconds=exchange_execution_microseconds+interval '" + daysBetween + "' day, " +
                    "created_at=created_at+interval '" + daysBetween + "' day, " +
                    "updated_at=updated_at+interval '" + daysBetween + "' day;";

            log.info("executionDepositDelta = {}", daysBetween);
            log.info("processExecutionCurrency sql = {}", sql);
            jdbcTemplate.update(sql);

            // evictAll clears only the in-memory entries, and loadAll(true) reloads all keys from
            // the map's loader, so the map then holds the shifted dates.
            IMap<Long, Object> executionCurrencyMap = mapOfTables.get("execution_currency");
            executionCurrencyMap.evictAll();
            executionCurrencyMap.loadAll(true);
        } else {
            log.debug("trading_date not found in execution_currency");
        }
    }

    private void processExecutionFond() {
        log.debug("Start mocking dates in table ExecutionFond");
        Map<String, Object> dates = jdbcTemplate.queryForMap("SELECT MAX(trading_date) as trading_date_max from execution_fond;");

        if (dates.get("trading_date_max") != null) {
            // Uses the same day-count rule as execution_currency but takes this table's own latest
            // trading_date, so the two tables can move by different amounts.
            long daysBetween = ChronoUnit.DAYS.between(((Date) dates.get("trading_date_max")).toLocalDate(), LocalDate.now());
            String sql = "UPDATE execution_fond SET trading_date=trading_date+interval '" + daysBetween + "' day, " +
                    "clearing_date=clearing_date+interval '" + daysBetween + "' day, " +
                    "settlement_date=settlement_date+interval '" + daysBetween + "' day, " +
                    "exchange_execution_time=exchange_execution_time+interval '" + daysBetween + "' day, " +
                    "exchange_execution_microseconds=exchange_execution_microseconds+interval '" + daysBetween + "' day, " +
                    "created_at=created_at+interval '" + daysBetween + "' day, " +
                    "updated_at=updated_at+interval '" + daysBetween + "' day;";

            log.info("executionDepositDelta = {}", daysBetween);
            log.info("processExecutionFond sql = {}", sql);
            jdbcTemplate.update(sql);

            IMap<Long, Object> executionFondMap = mapOfTables.get("execution_fond");
            executionFondMap.evictAll();
            executionFondMap.loadAll(true);
        } else {
            log.debug("trading_date not found in execution_fond");
        }
    }

    private void processExecutionDeposit() {
        log.debug("Start mocking dates in table ExecutionDeposit");
        Map<String, Object> dates = jdbcTemplate.queryForMap("SELECT MAX(trading_date) as trading_date_max from execution_deposit;");

        if (dates.get("trading_date_max") != null) {
            log.info("trading_date_max = {}", ((Date) dates.get("trading_date_max")).toLocalDate());

            // Kept in the field rather than a local so that processRegistry applies the same
            // shift; this table has two leg settlement dates instead of a single settlement_date.
            executionDepositDelta = ChronoUnit.DAYS.between(((Date) dates.get("trading_date_max")).toLocalDate(), LocalDate.now());
            String sql = "UPDATE execution_deposit SET trading_date=trading_date+interval '" + executionDepositDelta + "' day, " +
                    "clearing_date=clearing_date+interval '" + executionDepositDelta + "' day, " +
                    "first_leg_settlement_date=first_leg_settlement_date+interval '" + executionDepositDelta + "' day, " +
                    "second_leg_settlement_date=second_leg_settlement_date+interval '" + executionDepositDelta + "' day, " +
                    "exchange_execution_time=exchange_execution_time+interval '" + executionDepositDelta + "' day, " +
                    "created_at=created_at+interval '" + executionDepositDelta + "' day, " +
                    "updated_at=updated_at+interval '" + executionDepositDelta + "' day;";

            log.info("executionDepositDelta = {}", executionDepositDelta);
            log.info("processExecutionDeposit sql = {}", sql);
            jdbcTemplate.update(sql);

            IMap<Long, Object> executionDepositMap = mapOfTables.get("execution_deposit");
            executionDepositMap.evictAll();
            executionDepositMap.loadAll(true);
        } else {
            log.debug("trading_date not found in execution_deposit");
        }
    }

    private void processRegistry() {
        log.debug("Start mocking dates in table Registry");
        // Uses the execution_deposit shift rather than registry's own dates, and changes only rows
        // whose registry_designation is 'O' or 'T'; other rows keep their dates.
        String sql = "UPDATE registry SET trading_date=trading_date+interval '" + executionDepositDelta + "' day, " +
                "clearing_date=clearing_date+interval '" + executionDepositDelta + "' day, " +
                "settlement_date=settlement_date+interval '" + executionDepositDelta + "' day, " +
                "refund_date=refund_date+interval '" + executionDepositDelta + "' day " +
                "WHERE registry_designation='O' OR registry_designation='T';";

        log.info("executionDepositDelta = {}", executionDepositDelta);
        log.info("processRegistry sql = {}", sql);
        jdbcTemplate.update(sql);

        // The whole registry map is reloaded even though only the designated rows changed.
        IMap<Long, Object> registryMap = mapOfTables.get("registry");
        registryMap.evictAll();
        registryMap.loadAll(true);
    }
}
