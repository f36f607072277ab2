/*
 * Maps Registry objects to and from rows of the REGISTRY table for the map Map_Registry, and goes
 * beyond a plain mapping in two ways. It supplies its own set of unordered indexes. It also
 * restricts key loading to rows whose status is not OK, or that are OK but clear or were updated
 * today. The TemplateMapStore base takes the names, the column list and the indexes from the
 * overrides. It reads rows with objectReader and writes the values from objectToField, which are
 * positional and must follow getFields. loadAllKeys uses the inherited jdbcTemplate and log
 * fields.
 */
package ru.tordenor.clearing.imdg.businessobject;

import com.hazelcast.config.MapIndexConfig;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.registry.Registry;
import ru.tordenor.clearing.imdg.base.TemplateMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class RegistryMapStore extends TemplateMapStore<Registry> {
    /** Индексы карты, возвращаются методом getIndexes */
    
    private final MapIndexConfig[] indexes = {
        new MapIndexConfig().setAttribute("sessionId").setOrdered(false),
        new MapIndexConfig().setAttribute("tradingClearingRegistryId").setOrdered(false), 
        new MapIndexConfig().setAttribute("companyId").setOrdered(false),
        new MapIndexConfig().setAttribute("accountId").setOrdered(false),
        new MapIndexConfig().setAttribute("settlementDate").setOrdered(false),
        new MapIndexConfig().setAttribute("groupId").setOrdered(false)
    };
    

    public RegistryMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    //Имя карты с префиксом Map_
    @Override
    public String getMapName() {
        return "Map_Registry";
    }

    //Имя таблицы в БД
    @Override
    public String getTableName() {
        return "REGISTRY";
    }

    /** Собственный набор индексов карты вместо набора по умолчанию.
     */
    @Override
    public MapIndexConfig[] getIndexes() {
        // This returns the same array instance on every call. The six entries index sessionId,
        // tradingClearingRegistryId, companyId, accountId, settlementDate and groupId. Each names
        // a Registry property that has a getter, and each is built with setOrdered(false).
        // Hazelcast unordered indexes serve equality lookups, not range comparisons.
        return indexes;
    }
    
    /** Загружает ключи только тех регистров, что не в статусе OK,
     * или в статусе OK с сегодняшней датой клиринга либо обновленных сегодня.
     */
    @Override
    public Iterable<Long> loadAllKeys() {
       // The date comes from the system clock in the JVM default time zone. It is taken once so
       // that both placeholders receive the same value.
       LocalDate today = LocalDate.now();
       
       log.debug("loadAllKeys from {} with condition and today {}", getTableName(), today);
       // AND binds tighter than OR, so the condition reads as status not OK, or status OK and
       // (clearing date today or updated today). With today set to a given day, an OK row cleared
       // on an earlier day but updated today is loaded, an OK row with both dates earlier is
       // skipped, and a row with any other status is always loaded. A row with NULL status matches
       // neither branch under SQL NULL logic. The ::date cast is PostgreSQL syntax.
       String sql = "select id from " + getTableName() + " WHERE registry_status<>'OK' or registry_status='OK' and (clearing_date = ? OR updated_at::date = ?)";
        try {
            // The two trailing arguments bind the two placeholders in order. getLong returns 0,
            // not null, if a NULL id is ever read.
            List<Long> keys = jdbcTemplate.query(sql, (resultSet, i) -> resultSet.getLong("id"), today, today);
            return keys;
        } catch (Throwable e) {
            log.error("At load keys from {} (sql \"{}\"): {}", getTableName(), sql, ExceptionUtils.getStackTrace(e));
            throw e;
        }
    }    

    @Override
    public String[] getFields() {
        // objectToField must list values in exactly this order. Examples are ID after PAYMENT_ID
        // and before CREATED_AT, and SETTLEMENT_CODE between SETTLEMENT_DATE and TRADING_DATE. A
        // column added here needs a matching entry at the same position there.
        return new String[]{
            "COMPANY_ID",
            "TRADING_CODE",
            "CLEARING_CODE",
            "SHORT_NAME",
            "FULL_NAME",
            "ACCOUNT_ID",
            "ACCOUNT_TYPE",
            "ACCOUNT",
            "REGISTRY_DESIGNATION",
            "REGISTRY_INSTRUMENT_TYPE",
            "REGISTRY_CAPACITY",
            "REGISTRY_UNIT",
            "REGISTRY_CODE",
            "TRADING_CLEARING_REGISTRY_ID",
            "TRADING_CLEARING_REGISTRY",
            "REGISTRY_STATUS",
            "SECURITY_ID",
            "SECURITY_SYMBOL",
            "BALANCE",
            "OPEN_BALANCE",
            "CLOSE_BALANCE",
            "CREDIT",
            "DEBIT",
            "SETTLED_CREDIT",
            "SETTLED_DEBIT",
            "CHECK_BALANCE",
            "DIFF_BALANCE",
            "PLAN_BALANCE",
            "BALANCE_DIMENSION",
            "SETTLEMENT_DATE",
            "SETTLEMENT_CODE",
            "TRADING_DATE",
            "CLEARING_DATE",
            "REFUND_DATE",
            "VALUE_DATE",
            "PRICE",
            "CONTRACT",
            "COUNTER_PARTY_ID",
            "COMMENT",
            "PARENT_ID",
            "GROUP_ID",
            "SESSION_ID",
            "SESSION_TYPE",
            "PAYMENT_ID",
            "ID",
            "CREATED_AT",
            "UPDATED_AT"
        };
    }

    
    /** объектный распознаватель строки результата запроса к БД
     * @param resultSet строка результата запроса
     * @return полученный объект
     * @throws SQLException
     */
    @Override
    public Registry objectReader(ResultSet resultSet) throws SQLException {
        Registry object = new Registry();
            // Every value is looked up by column name, so setter order is free. Ids are read as
            // Long and all balances, credits, debits and PRICE as BigDecimal, so a NULL stays null
            // instead of becoming 0.
            object.setCompanyId(resultSet.getObject("COMPANY_ID", Long.class));
            object.setTradingCode(resultSet.getObject("TRADING_CODE", String.class));
            object.setClearingCode(resultSet.getObject("CLEARING_CODE", String.class));
            object.setShortName(resultSet.getObject("SHORT_NAME", String.class));
            object.setFullName(resultSet.getObject("FULL_NAME", String.class));
            object.setAccountId(resultSet.getObject("ACCOUNT_ID", Long.class));
            object.setAccountType(resultSet.getObject("ACCOUNT_TYPE", String.class));
            object.setAccount(resultSet.getObject("ACCOUNT", String.class));
            object.setRegistryDesignation(resultSet.getObject("REGISTRY_DESIGNATION", String.class));
            object.setRegistryInstrumentType(resultSet.getObject("REGISTRY_INSTRUMENT_TYPE", String.class));
            object.setRegistryCapacity(resultSet.getObject("REGISTRY_CAPACITY", String.class));
            object.setRegistryUnit(resultSet.getObject("REGISTRY_UNIT", String.class));
            object.setRegistryCode(resultSet.getObject("REGISTRY_CODE", String.class));
            object.setTradingClearingRegistryId(resultSet.getObject("TRADING_CLEARING_REGISTRY_ID", Long.class));
            object.setTradingClearingRegistry(resultSet.getObject("TRADING_CLEARING_REGISTRY", String.class));
            object.setRegistryStatus(resultSet.getObject("REGISTRY_STATUS", String.class));
            object.setSecurityId(resultSet.getObject("SECURITY_ID", Long.class));
            object.setSecuritySymbol(resultSet.getObject("SECURITY_SYMBOL", String.class));
            object.setBalance(resultSet.getObject("BALANCE", BigDecimal.class));
            object.setOpenBalance(resultSet.getObject("OPEN_BALANCE", BigDecimal.class));
            object.setCloseBalance(resultSet.getObject("CLOSE_BALANCE", BigDecimal.class));
            object.setCredit(resultSet.getObject("CREDIT", BigDecimal.class));
            object.setDebit(resultSet.getObject("DEBIT", BigDecimal.class));
            object.setSettledCredit(resultSet.getObject("SETTLED_CREDIT", BigDecimal.class));
            object.setSettledDebit(resultSet.getObject("SETTLED_DEBIT", BigDecimal.class));
            object.setCheckBalance(resultSet.getObject("CHECK_BALANCE", BigDecimal.class));
            object.setDiffBalance(resultSet.getObject("DIFF_BALANCE", BigDecimal.class));
            object.setPlanBalance(resultSet.getObject("PLAN_BALANCE", BigDecimal.class));
            object.setBalanceDimension(resultSet.getObject("BALANCE_DIMENSION", String.class));
            // The five date columns, SETTLEMENT_DATE, TRADING_DATE, CLEARING_DATE, REFUND_DATE and
            // VALUE_DATE, all go through the inherited date helper. The two timestamps at the end
            // use the timestamp helper.
            object.setSettlementDate(getLocalDateFromSqlDate(resultSet, "SETTLEMENT_DATE"));
            object.setSettlementCode(resultSet.getObject("SETTLEMENT_CODE", String.class));
            object.setTradingDate(getLocalDateFromSqlDate(resultSet, "TRADING_DATE"));
            object.setClearingDate(getLocalDateFromSqlDate(resultSet, "CLEARING_DATE"));
            object.setRefundDate(getLocalDateFromSqlDate(resultSet, "REFUND_DATE"));
            object.setValueDate(getLocalDateFromSqlDate(resultSet, "VALUE_DATE"));
            object.setPrice(resultSet.getObject("PRICE", BigDecimal.class));
            object.setContract(resultSet.getObject("CONTRACT", String.class));
            object.setCounterPartyId(resultSet.getObject("COUNTER_PARTY_ID", Long.class));
            object.setComment(resultSet.getObject("COMMENT", String.class));
            object.setParentId(resultSet.getObject("PARENT_ID", Long.class));
            object.setGroupId(resultSet.getObject("GROUP_ID", Long.class));
            object.setSessionId(resultSet.getObject("SESSION_ID", Long.class));
            object.setSessionType(resultSet.getObject("SESSION_TYPE", String.class));
            object.setPaymentId(resultSet.getObject("PAYMENT_ID", Long.class));
            object.setId(resultSet.getObject("ID", Long.class));
            object.setCreated(getInstantFromTimestamp(resultSet, "CREATED_AT"));
            object.setUpdated(getInstantFromTimestamp(resultSet,"UPDATED_AT"));
        return object;
    }

    /** метод обратного конвертирования данного объекта для записи объекта в БД
     * @param object записываемый объект
     * @return значения полей в порядке getFields
     */
    @Override
    public Object[] objectToField(Registry object) {
        // The five dates are converted with TimeUtil.toDateFromLocalDate, and CREATED_AT and
        // UPDATED_AT with toDateFromInstant, mirroring the helpers in objectReader. BigDecimal
        // amounts and Long ids are bound as they are.
        Object[] args = {
            object.getCompanyId(),
            object.getTradingCode(),
            object.getClearingCode(),
            object.getShortName(),
            object.getFullName(),
            object.getAccountId(),
            object.getAccountType(),
            object.getAccount(),
            object.getRegistryDesignation(),
            object.getRegistryInstrumentType(),
            object.getRegistryCapacity(),
            object.getRegistryUnit(),
            object.getRegistryCode(),
            object.getTradingClearingRegistryId(),
            object.getTradingClearingRegistry(),
            object.getRegistryStatus(),
            object.getSecurityId(),
            object.getSecuritySymbol(),
            object.getBalance(),
            object.getOpenBalance(),
            object.getCloseBalance(),
            object.getCredit(),
            object.getDebit(),
            object.getSettledCredit(),
            object.getSettledDebit(),
            object.getCheckBalance(),
            object.getDiffBalance(),
            object.getPlanBalance(),
            object.getBalanceDimension(),
            TimeUtil.toDateFromLocalDate(object.getSettlementDate()),
            object.getSettlementCode(),
            TimeUtil.toDateFromLocalDate(object.getTradingDate()),
            TimeUtil.toDateFromLocalDate(object.getClearingDate()),
            TimeUtil.toDateFromLocalDate(object.getRefundDate()),
            TimeUtil.toDateFromLocalDate(object.getValueDate()),
            object.getPrice(),
            object.getContract(),
            object.getCounterPartyId(),
            object.getComment(),
            object.getParentId(),
            object.getGroupId(),
            object.getSessionId(),
            object.getSessionType(),
            object.getPaymentId(),
            object.getId(),
            TimeUtil.toDateFromInstant(object.getCreated()),
            TimeUtil.toDateFromInstant(object.getUpdated())
        };
        return args;
    }

}
