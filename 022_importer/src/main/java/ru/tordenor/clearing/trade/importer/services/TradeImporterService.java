/*
 * Copies every row of the Trades table in a configurable database schema into the STrades data
 * grid, then signals other services over Kafka. Each row is read into an STrades object, checked
 * for required fields, given its section from the Market grid, and then either inserted as new or,
 * only on a command-triggered run, written over the matching grid record. The match uses trade
 * date, trade number, operation and class code together. The scheduled entry point and the command
 * entry point are both synchronized on this instance, so two imports never run at the same time.
 */
package ru.tordenor.clearing.trade.importer.services;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDate;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

import ru.zennonia.classes.statics.data.misc.Market;
import ru.zennonia.classes.statics.data.misc.STrades;
import ru.tordenor.clearing.platform.messaging.domain.cud.utilities.STradesImportedRequest;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.clearing.trade.importer.error.TradeImporterError;
import ru.tordenor.platform.enumeration.Side;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;
import ru.tordenor.platform.utils.log.ExceptionUtils;

@Service
@EnableScheduling
public class TradeImporterService {

    private final Logger                    log = LoggerFactory.getLogger(getClass());
    private final Imdg<STrades>             sTradesImdg;
    /**
     * Only read here, to look up the market whose code equals a trade's class code and copy its
     * section onto the trade.
     */
    private final Imdg<Market>              marketImdg;
    private final JdbcTemplate              jdbcTemplate;
    /**
     * The sender is taken from the supplier only at send time, so it is never fetched when a run
     * changes nothing.
     */
    private final Supplier<KafkaSender>     kafka;
    private final IMessageResolver messageResolver;

    /**
     * The schema is pasted into both queries with String.format, so it must be a plain schema name
     * usable before ".Trades".
     */
    @Value("${trade-importer.database.schema:SPVB_TS}")
    private String                          schema;

    public TradeImporterService(ImdgProvider imdgProvider,
                                JdbcTemplate jdbcTemplate,
                                Supplier<KafkaSender> kafka,
                                IMessageResolver messageResolver) {
        // Called before either grid map is requested, so the maps are obtained only after this
        // call returns.
        imdgProvider.waitAvailable();
        this.sTradesImdg     = imdgProvider.getImdg("Map_STrades", STrades.class);
        this.marketImdg      = imdgProvider.getImdg("Map_Market", Market.class);
        this.jdbcTemplate    = jdbcTemplate;
        this.kafka           = kafka;
        this.messageResolver = messageResolver;
    }

    /**
     * The cron expression has no default and must be configured; scheduled runs pass false, so
     * they only add new trades and never overwrite existing ones.
     */
    @Scheduled(cron = "${trade-importer.cron.load-from-db-cron}")
    public synchronized void run() {
        process(false);
    }

    /**
     * When byCommand is true, trades already in the grid are overwritten from the database; when
     * false, they are left untouched and not counted.
     */
    public synchronized void process(boolean byCommand) {
        log.info("Start process import STrades from DB. byCommand={}", byCommand);
        // The extra count query runs only at debug level; query returns a list, so the count is
        // logged in list form, for example "[1200]".
        if (log.isDebugEnabled()) {
            String countQuery = String.format("SELECT count(*) FROM %s.Trades", schema);
            log.trace("Query: {}", countQuery);
            Collection<Long> tradesCountFromDB = jdbcTemplate.query(countQuery,
                    (resultSet, rowNum) -> resultSet.getObject(1, Long.class));
            log.debug("Count of Trades in db: {}. Will be loading.", tradesCountFromDB);
        }
        // The counters are AtomicLong because the row callback lambda can only capture effectively
        // final variables but must still change them.
        AtomicLong rows    = new AtomicLong();
        AtomicLong created = new AtomicLong();
        AtomicLong updated = new AtomicLong();

        long logProgressTime = 60_000;
        // logTime holds the next moment a progress line is due: a row handled after start plus
        // 60000 ms logs the row count and pushes the deadline 60000 ms past that moment.
        AtomicLong logTime = new AtomicLong(System.currentTimeMillis() + logProgressTime);
        String query = String.format("SELECT * FROM %s.Trades", schema);
        log.debug("Load from DB STrades. Query: {}", query);
        // One instant is taken per run, so every record created or updated in this run carries the
        // same timestamp.
        Instant currentInstant = Instant.now();
        // This overload calls the lambda once per row and collects no list, so a large table is
        // not held in memory.
        jdbcTemplate.query(
                query,
                resultSet -> {
                    rows.incrementAndGet();
                    if (System.currentTimeMillis() > logTime.get()) {
                        log.debug("Processed {} Trades rows...", rows.get());
                        logTime.set(System.currentTimeMillis() + logProgressTime);
                    }

                    STrades tradesDb = readSTrades(resultSet);
                    // Short-circuit order matters: the market lookup, which also sets the section,
                    // runs only for rows that passed validation; any failure logs a warning with
                    // the trade number and skips the row.
                    if (!this.isValidTrades(tradesDb) || !fillNessessaryFields(tradesDb)) {
                        log.warn(messageResolver.resolve(new EnumMessage(TradeImporterError.sTradesNotValid, tradesDb.getTradeNum())));
                        return;
                    }

                    STrades sTrades = getSTradesFromImdg(tradesDb, sTradesImdg);
                    if (sTrades != null && byCommand) {
                        // Keeping the grid record's id and created time makes this an overwrite of
                        // the same record rather than a second copy.
                        tradesDb.setId(sTrades.getId());                    // Retain unique identifier of existing record
                        tradesDb.setCreated(sTrades.getCreated());          // Retain created timestamp for existing record
                        tradesDb.setUpdated(currentInstant);
                        sTradesImdg.update(tradesDb);
                        updated.incrementAndGet();
                    } else if (sTrades == null) {
                        tradesDb.setCreated(currentInstant);
                        tradesDb.setUpdated(currentInstant);
                        sTradesImdg.insert(tradesDb);
                        created.incrementAndGet();
                    }
                });

        log.debug("From DB {} STrades has loaded. Created {} new STrades, {} updated.",
                rows.get(), created.get(), updated.get());
        // The counters only ever grow from zero, so this is true exactly when nothing was created
        // or updated.
        if (created.get() <= 0 && updated.get() <= 0) {
            log.debug("No STrades were created or updated from DB. Kafka command will not be send");
        } else {
            if (byCommand) {
                log.debug("Successfully import STrades from DB by command. Send to kafka command, topic={}", "s_trades-imported");
            } else {
                log.debug("Successfully import STrades from DB by scheduled. Send to kafka command, topic={}", "s_trades-imported");
            }
            // The request carries no data; it only tells listeners on the topic that an import
            // changed the grid.
            STradesImportedRequest sTradesImportedRequest = new STradesImportedRequest();
            kafka.get().sendRequestToQueue("s_trades-imported", sTradesImportedRequest);
        }

    }

    /**
     * Returns false instead of throwing, so one bad row is logged with its trade date and number
     * and skipped while the rest of the query continues.
     */
    private boolean fillNessessaryFields(final STrades tradesDb) {
        final Consumer<String> logErr = st -> log.error("strades {} {} {}", tradesDb.getTradeDate(), tradesDb.getTradeNum(), st);
        try {
            final String classCode = tradesDb.getClassCode();
            // Escape quotes so the class code cannot alter the query
            final String sql = "code = '%s'".formatted(classCode == null ? null : classCode.replace("'", "''"));
            // The grid is searched with an SQL-style predicate string; if several markets share
            // the code, only the first one returned is used.
            final Market market = marketImdg.getFirstObjectBySQL(sql);
            if (market == null) {
                logErr.accept("couldn't find market.section for classCode " + tradesDb.getClassCode());
                return false;
            }
            tradesDb.setSection(market.getSection());
            return true;
        } catch (final Exception e) {
            logErr.accept(ExceptionUtils.getStackTrace(e));
            return false;
        }
    }

    /**
     * Преобразовать значение операции к виду ENUM
     */
    private static String mapOperation(String fromDb) {
        // Matching is case-insensitive for the two Russian operation names, which become the BUY
        // and SELL keys; any other text passes through unchanged, and null stays null and later
        // fails the hasText check.
        if (fromDb == null)
            return null;
        if ("Покупка".equalsIgnoreCase(fromDb))
            return Side.BUY.getKey();
        if ("Продажа".equalsIgnoreCase(fromDb))
            return Side.SELL.getKey();
        return fromDb;
    }

    /**
     * Получить STrades из ИМДГ
     *
     * @param tradesDb Проверяемый объект
     * @return Объект из ИМДГ, либо null, если его там нет
     */
    public STrades getSTradesFromImdg(STrades tradesDb, Imdg<STrades> sTradesImdg) {
        // Map.of rejects null values with NullPointerException, so all four key fields must be set
        // when this is called; in process it runs only after validation and the market lookup.
        return sTradesImdg.getFirstObjectByFieldValues(Map.of(
                "tradeDate",  tradesDb.getTradeDate(),
                "tradeNum",   tradesDb.getTradeNum(),
                "operation",  tradesDb.getOperation(),
                "classCode",  tradesDb.getClassCode()
        ));
    }

    /**
     * Проверка валидности сделки
     *
     * @param trades Проверяемый объект
     * @return true, если объект валидный, иначе false
     */
    private boolean isValidTrades(STrades trades) {
        // A trade is valid only with a trade date, a trade number and a non-blank operation; the
        // other fields may be null.
        return trades.getTradeDate()    != null
            && trades.getTradeNum()     != null
            && StringUtils.hasText(trades.getOperation())
            && trades.getTradeNum()     != null;
    }

    /**
     * Сформировать {@link STrades} из ResultSet
     *
     * @param resultSet resultSet
     * @return объект {@link STrades}
     */
    public STrades readSTrades(ResultSet resultSet) throws SQLException {
        // getObject with a wrapper class returns null for SQL NULL, so missing numbers and strings
        // stay null rather than zero; a column name absent from the result set raises
        // SQLException.
        STrades sTrades = new STrades();
        sTrades.setTradeNum(resultSet.getObject("TradeNum", Long.class));
        String operation = resultSet.getObject("Operation", String.class);
        sTrades.setOperation(mapOperation(operation));
        sTrades.setClassCode(resultSet.getObject("ClassCode", String.class));
        sTrades.setTradeDate(getLocalDateFromSqlDate(resultSet, "TradeDate"));
        sTrades.setSecCode(resultSet.getObject("SecCode", String.class));
        sTrades.setAccruedint(resultSet.getObject("Accruedint", BigDecimal.class));
        sTrades.setAccruedint2(resultSet.getObject("Accruedint2", BigDecimal.class));
        sTrades.setLowerDiscount(resultSet.getObject("LowerDiscount", BigDecimal.class));
        sTrades.setOrderNum(resultSet.getObject("OrderNum", Long.class));
        sTrades.setPrice(resultSet.getObject("Price", BigDecimal.class));
        sTrades.setPrice2(resultSet.getObject("Price2", BigDecimal.class));
        sTrades.setRepoRate(resultSet.getObject("RepoRate", BigDecimal.class));
        sTrades.setRepoValue(resultSet.getObject("RepoValue", BigDecimal.class));
        sTrades.setRepo2Value(resultSet.getObject("Repo2Value", BigDecimal.class));
        sTrades.setStartDiscount(resultSet.getObject("StartDiscount", BigDecimal.class));
        sTrades.setTsCommission(resultSet.getObject("TSCommission", BigDecimal.class));
        sTrades.setUpperDiscount(resultSet.getObject("UpperDiscount", BigDecimal.class));
        sTrades.setValue(resultSet.getObject("Value", BigDecimal.class));
        sTrades.setYield(resultSet.getObject("Yield", BigDecimal.class));
        sTrades.setQty(resultSet.getObject("Qty", BigDecimal.class));
        sTrades.setQtyPcs(resultSet.getObject("Qty_pcs", BigDecimal.class));
        // Timestamp and date columns go through helpers so that SQL NULL becomes a null Instant or
        // LocalDate instead of failing on conversion.
        sTrades.setTradeDateTime(getInstantFromTimestamp(resultSet, "TradeDateTime"));
        sTrades.setRepoTerm(resultSet.getObject("RepoTerm", Long.class));
        sTrades.setClearingCommission(resultSet.getObject("ClearingCommission", BigDecimal.class));
        sTrades.setExchangeCommission(resultSet.getObject("ExchangeCommission", BigDecimal.class));
        sTrades.setTechCenterCommission(resultSet.getObject("TechCenterCommission", BigDecimal.class));
        sTrades.setAccount(resultSet.getObject("Account", String.class));
        sTrades.setBrokerRef(resultSet.getObject("BrokerRef", String.class));
        sTrades.setClientCode(resultSet.getObject("ClientCode", String.class));
        sTrades.setSettleCode(resultSet.getObject("SettleCode", String.class));
        sTrades.setUserId(resultSet.getObject("UserId", String.class));
        sTrades.setExchangeCode(resultSet.getObject("ExchangeCode", String.class));
        sTrades.setFirmId(resultSet.getObject("FirmId", String.class));
        sTrades.setFirmName(resultSet.getObject("FirmName", String.class));
        sTrades.setCpFirmId(resultSet.getObject("CPFirmId", String.class));
        sTrades.setCpFirmName(resultSet.getObject("CPFirmName", String.class));
        sTrades.setClassName(resultSet.getObject("ClassName", String.class));
        sTrades.setSecName(resultSet.getObject("SecName", String.class));
        sTrades.setSettleDate(getLocalDateFromSqlDate(resultSet, "SettleDate"));
        sTrades.setSettleCurrency(resultSet.getObject("SettleCurrency", String.class));
        sTrades.setTradeTimeMs(resultSet.getObject("TradeTimeMs", Long.class));
        sTrades.setBankAccId(resultSet.getObject("BankAccId", String.class));
        return sTrades;
    }

    private Instant getInstantFromTimestamp(ResultSet rs, String column) throws SQLException {
        // Timestamp.toInstant fixes the moment using the driver's reading of the column, which for
        // zone-less columns is done in the JVM default time zone.
        Timestamp date = rs.getTimestamp(column);
        return date != null ? date.toInstant() : null;
    }

    private LocalDate getLocalDateFromSqlDate(ResultSet rs, String column) throws SQLException {
        // Date.toLocalDate keeps only the calendar day, so the stored value has no time or zone.
        Date date = rs.getDate(column);
        return date != null ? date.toLocalDate() : null;
    }
}
