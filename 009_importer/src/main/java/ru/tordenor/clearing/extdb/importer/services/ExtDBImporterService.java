/*
 * Copies cross rates from an external database table into the SCrossRate IMDG map, on a cron
 * schedule or on demand. createSelectSQL picks the start date from the latest date already in the
 * map. process then runs that query, turns each row into an SCrossRate with readSCrossRate, checks
 * it, stamps it and looks for an existing entry with getSCrossRateFromImdg. New entries are always
 * inserted, but an existing entry is overwritten only on a command run. Both run and process are
 * synchronized on the instance, so a scheduled run and a command run cannot overlap.
 */
package ru.tordenor.clearing.extdb.importer.services;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

import ru.zennonia.classes.statics.data.misc.SCrossRate;
import ru.tordenor.clearing.extdb.importer.error.ExtDBImporterError;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;

@Service
@EnableScheduling
public class ExtDBImporterService {
    private final Logger log = LoggerFactory.getLogger(getClass());

    private final Imdg<SCrossRate> sCrossRateImdg;
    private final JdbcTemplate jdbcTemplate;
    private final Supplier<KafkaSender> kafka;

    private final IMessageResolver messageResolver;

    /**
     * Schema name, "dbo" unless configured; createSelectSQL pastes it into the query text as is.
     */
    @Value("${extdb-importer.database.schema:dbo}")
    private String schema;

    /**
     * Ожидает доступности IMDG перед получением карты SCrossRate.
     */
    public ExtDBImporterService(ImdgProvider imdgProvider, JdbcTemplate jdbcTemplate, Supplier<KafkaSender> kafka,
                                IMessageResolver messageResolver) {
        imdgProvider.waitAvailable();
        this.sCrossRateImdg = imdgProvider.getImdg("Map_SCrossRate", SCrossRate.class);
        this.jdbcTemplate = jdbcTemplate;
        this.kafka = kafka;
        this.messageResolver = messageResolver;
    }

    /**
     * Scheduled runs pass false, so they add missing rates but never overwrite stored ones.
     */
    @Scheduled(cron = "${extdb-importer.cron.load-from-db-cron}")
    public synchronized void run() {
        process(false);
    }

    /**
     * Builds the import query from the greatest non-null date in the map, or from a fixed default
     * date when the map has none. The comparison is ">=", so the last stored day is read again,
     * and rows of that day already present are skipped by process unless the run came from a
     * command.
     */
    protected String createSelectSQL(){
        SCrossRate maxCrossRate = sCrossRateImdg.aggregateByMax("date", sCrossRateImdg.predicateBuilder().notNull("date"));
        LocalDate maxDate;
        if (maxCrossRate != null && maxCrossRate.getDate() != null) {
            maxDate = maxCrossRate.getDate();
            log.trace("Found record in SCrossRate, maxDate={}", maxDate);
        } else {
            maxDate = LocalDate.of(2024, 1, 1);
            log.trace("Mo record in SCrossRate/ use default maxDate={}", maxDate);
        }
        // A stored date later than today is replaced by today, so the query never starts after the
        // current day.
        if (maxDate.isAfter(LocalDate.now())){
            log.warn("maxDate={} too high, set current date", maxDate);
            maxDate = LocalDate.now();
        }
        return String.format("SELECT * FROM %s.crossRate where date>='%s'", schema, maxDate);
    }

    public synchronized void process(boolean byCommand) {
        log.debug("Start process import SCrossRate from DB. byCommand={}", byCommand);
        String sql = createSelectSQL();
        var crossRatesFromDB = jdbcTemplate.query(sql, (resultSet, i) -> readSCrossRate(resultSet));
        // One instant for the whole run, so every row of a batch shares the same generation,
        // created and updated time.
        Instant currentInstant = Instant.now();
        log.debug("load from DB SCrossRate \"{}\": {}", sql, crossRatesFromDB.size());
        int created = 0;
        int updated = 0;
        for (SCrossRate crossRateDb : crossRatesFromDB) {
            if (isValidCrossRate(crossRateDb)) {
                crossRateDb.setGenerationTime(currentInstant);
                crossRateDb.setGenerationId(makeGenerationId(crossRateDb.getDate(), crossRateDb.getCurrCode()));
                final SCrossRate sCrossRate = getSCrossRateFromImdg(crossRateDb, sCrossRateImdg);
                // On a command run an existing entry is replaced by the database row, keeping its
                // id and original created time.
                if (sCrossRate != null && byCommand) {
                    crossRateDb.setId(sCrossRate.getId());
                    crossRateDb.setCreated(sCrossRate.getCreated());
                    crossRateDb.setUpdated(currentInstant);
                    sCrossRateImdg.update(crossRateDb);
                    updated++;
                } else if (sCrossRate == null){
                    crossRateDb.setCreated(currentInstant);
                    crossRateDb.setUpdated(currentInstant);
                    sCrossRateImdg.insert(crossRateDb);
                    created++;
                }
            } else {
                // Rows failing isValidCrossRate are only logged, by currCode, and are not stored.
                log.warn(messageResolver.resolve(new EnumMessage(ExtDBImporterError.crossRateNotValid, crossRateDb.getCurrCode())));
            }
        }
        log.debug("Created {} new SCrossRate, {} updated.", created, updated);

        // The counters only choose the log message here.
        if (created > 0 || updated > 0) {
            if(byCommand) {
                log.debug("Successfully import SCrossRate from DB by command.");
            } else {
                log.debug("Successfully import SCrossRate from DB by scheduled.");
            }
        } else {
            log.debug("No SCrossRate were created or updated from DB. Kafka command will not be send");
        }
    }

    /**
     * Joins the date as a yyyyMMdd number with the digits of currCode. For currCode " 36 ",
     * trimming gives "36" and length 2, so the result is the date number times 100 plus 36. For
     * "-5" the sign is dropped and the length drops to 1, giving date times 10 plus 5. A blank
     * code returns the date number alone. A null date, a null code or a non-numeric code throws,
     * and the result is null. Very long codes can overflow the long without an error.
     */
    protected Long makeGenerationId(LocalDate date, String currCode){
        try {
            long d =  ((long)date.getYear()) * 10000L + (long) date.getMonthValue() * 100L + (long) date.getDayOfMonth();
            currCode = currCode.trim();
            if (!currCode.isEmpty()){
                int l = currCode.length();
                long cc = Long.parseLong(currCode);
                if (cc < 0) {
                    cc = -cc;
                    l--;
                }
                for (int i = 0; i< l; i++) d *=10L;
                d +=cc;
            }
            return d;
        } catch (Exception e){
            log.warn("Unparseable date={} and currCode={} - can not make number GenerationId", date, currCode);
            return null;
        }
    }
    /**
     * Поиск объекта в IMDG по значениям полей date, currency и currCode.
     */
    public SCrossRate getSCrossRateFromImdg(SCrossRate crossRateDb, Imdg<SCrossRate> sCrossRateImdg) {
        Map<String, Comparable<?>> query = new HashMap<>();
        query.put("date", crossRateDb.getDate());
        query.put("currCode", crossRateDb.getCurrCode());
        query.put("currency", crossRateDb.getCurrency());
        return sCrossRateImdg.getFirstObjectByFieldValues(query);
    }

    /**
     * A row needs a date and text in currCode or currency. A row with only a currency passes, but
     * its generation id comes out null.
     */
    private boolean isValidCrossRate(SCrossRate crossRate) {
        return (crossRate.getDate() != null && (StringUtils.hasText(crossRate.getCurrCode()) || StringUtils.hasText(
                crossRate.getCurrency())));
    }

    /**
     * Reads columns by name; a NULL column leaves the matching field null.
     */
    public SCrossRate readSCrossRate(ResultSet resultSet) throws SQLException {
        SCrossRate object = new SCrossRate();
        object.setDate(getLocalDateFromSqlDate(resultSet, "DATE"));
        object.setCurrency(resultSet.getObject("CURRENCY", String.class));
        object.setCurrCode(resultSet.getObject("CURRCODE", String.class));
        object.setFaceValue(resultSet.getObject("FACEVALUE", BigDecimal.class));
        object.setRate(resultSet.getObject("RATE", BigDecimal.class));
        object.setUnitRate(resultSet.getObject("UNITRATE", BigDecimal.class));
        return object;
    }

    private Instant getInstantFromTimestamp(ResultSet rs, String column) throws SQLException {
        Timestamp date = rs.getTimestamp(column);
        return date != null ? date.toInstant() : null;
    }

    /**
     * A NULL date column gives null, and isValidCrossRate then rejects the row.
     */
    private LocalDate getLocalDateFromSqlDate(ResultSet rs, String column) throws SQLException {
        Date date = rs.getDate(column);
        return date != null ? date.toLocalDate() : null;
    }

}
