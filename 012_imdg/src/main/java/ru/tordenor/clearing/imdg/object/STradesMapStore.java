/*
 * Maps rows of the S_TRADES table to STrades objects and back for the map named Map_STrades,
 * filling in the hooks that TemplateMapStore declares. objectReader builds one STrades from one
 * result-set row by reading each of the 47 columns by label. objectToField flattens an STrades
 * into a 47-element argument array whose positions follow getFields column for column. loadAllKeys
 * hands key loading to a base-class helper keyed on the trade_date column. Date and time columns
 * pass through base-class helpers and TimeUtil converters in both directions, and every other
 * column is copied unchanged.
 */
package ru.tordenor.clearing.imdg.object;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.misc.STrades;
import ru.tordenor.clearing.imdg.base.TemplateMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

/**
 * Registered as a Spring bean, so the container supplies the JdbcTemplate that the constructor
 * passes to the base class.
 */
@Component
public class STradesMapStore extends TemplateMapStore<STrades> {

  public STradesMapStore(JdbcTemplate jdbcTemplate) {
    super(jdbcTemplate);
  }

  @Override
  public String getMapName() {
    return "Map_STrades";
  }

  @Override
  public String getTableName() {
    return "S_TRADES";
  }

  @Override
  public String[] getFields() {
    // The order of this array is a contract with objectToField: element n here names the column
    // whose value sits at index n there. A new column must go in at the same position in both and
    // must also be read in objectReader.
    return new String[]{"ID","CREATED_AT","UPDATED_AT","TRADE_NUM","OPERATION","CLASS_CODE","TRADE_DATE","SEC_CODE","ACCRUEDINT","ACCRUEDINT2","LOWER_DISCOUNT","ORDER_NUM","PRICE","PRICE2","REPO_RATE","REPO_VALUE","REPO2_VALUE","START_DISCOUNT","TS_COMMISSION","UPPER_DISCOUNT","VALUE","YIELD","QTY","QTY_PCS","TRADE_DATE_TIME","REPO_TERM","CLEARING_COMMISSION","EXCHANGE_COMMISSION","TECH_CENTER_COMMISSION","ACCOUNT","BROKER_REF","CLIENT_CODE","SETTLE_CODE","USER_ID","EXCHANGE_CODE","FIRM_ID","FIRM_NAME","CP_FIRM_ID","CP_FIRM_NAME","CLASS_NAME","SEC_NAME","SETTLE_DATE","SETTLE_CURRENCY","TRADE_CURRENCY","TRADE_TIME_MS","BANK_ACC_ID","SECTION"};
  }

  @Override
  public Iterable<Long> loadAllKeys() {
    // Key loading goes to the base helper with the trade_date column and a false flag. The other
    // stores shown here do not override loadAllKeys at all.
    return defaultLoadAllKeysOnTodayByField("trade_date", false);
  }

  @Override
  public STrades objectReader(ResultSet resultSet) throws SQLException {
    var object = new STrades();
    object.setId(resultSet.getObject("ID", Long.class));
    // CREATED_AT, UPDATED_AT and TRADE_DATE_TIME go through the base helper that yields an
    // Instant. TRADE_DATE and SETTLE_DATE use the helper that yields a LocalDate.
    object.setCreated(getInstantFromTimestamp(resultSet, "CREATED_AT"));
    object.setUpdated(getInstantFromTimestamp(resultSet, "UPDATED_AT"));
    object.setTradeNum(resultSet.getObject("TRADE_NUM", Long.class));
    object.setOperation(resultSet.getObject("OPERATION", String.class));
    object.setClassCode(resultSet.getObject("CLASS_CODE", String.class));
    object.setTradeDate(getLocalDateFromSqlDate(resultSet, "TRADE_DATE"));
    object.setSecCode(resultSet.getObject("SEC_CODE", String.class));
    // Interest, price, rate, discount, commission, value and yield columns are read as BigDecimal,
    // so their decimal scale survives without binary floating-point rounding.
    object.setAccruedint(resultSet.getObject("ACCRUEDINT", BigDecimal.class));
    object.setAccruedint2(resultSet.getObject("ACCRUEDINT2", BigDecimal.class));
    object.setLowerDiscount(resultSet.getObject("LOWER_DISCOUNT", BigDecimal.class));
    object.setOrderNum(resultSet.getObject("ORDER_NUM", Long.class));
    object.setPrice(resultSet.getObject("PRICE", BigDecimal.class));
    object.setPrice2(resultSet.getObject("PRICE2", BigDecimal.class));
    object.setRepoRate(resultSet.getObject("REPO_RATE", BigDecimal.class));
    object.setRepoValue(resultSet.getObject("REPO_VALUE", BigDecimal.class));
    object.setRepo2Value(resultSet.getObject("REPO2_VALUE", BigDecimal.class));
    object.setStartDiscount(resultSet.getObject("START_DISCOUNT", BigDecimal.class));
    object.setTsCommission(resultSet.getObject("TS_COMMISSION", BigDecimal.class));
    object.setUpperDiscount(resultSet.getObject("UPPER_DISCOUNT", BigDecimal.class));
    object.setValue(resultSet.getObject("VALUE", BigDecimal.class));
    object.setYield(resultSet.getObject("YIELD", BigDecimal.class));
    // QTY and QTY_PCS are BigDecimal rather than Long, so fractional quantities are kept.
    // TRADE_NUM, ORDER_NUM, REPO_TERM and TRADE_TIME_MS are the integer columns.
    object.setQty(resultSet.getObject("QTY", BigDecimal.class));
    object.setQtyPcs(resultSet.getObject("QTY_PCS", BigDecimal.class));
    object.setTradeDateTime(getInstantFromTimestamp(resultSet, "TRADE_DATE_TIME"));
    object.setRepoTerm(resultSet.getObject("REPO_TERM", Long.class));
    object.setClearingCommission(resultSet.getObject("CLEARING_COMMISSION", BigDecimal.class));
    object.setExchangeCommission(resultSet.getObject("EXCHANGE_COMMISSION", BigDecimal.class));
    object.setTechCenterCommission(resultSet.getObject("TECH_CENTER_COMMISSION", BigDecimal.class));
    object.setAccount(resultSet.getObject("ACCOUNT", String.class));
    object.setBrokerRef(resultSet.getObject("BROKER_REF", String.class));
    object.setClientCode(resultSet.getObject("CLIENT_CODE", String.class));
    object.setSettleCode(resultSet.getObject("SETTLE_CODE", String.class));
    object.setUserId(resultSet.getObject("USER_ID", String.class));
    object.setExchangeCode(resultSet.getObject("EXCHANGE_CODE", String.class));
    object.setFirmId(resultSet.getObject("FIRM_ID", String.class));
    object.setFirmName(resultSet.getObject("FIRM_NAME", String.class));
    object.setCpFirmId(resultSet.getObject("CP_FIRM_ID", String.class));
    object.setCpFirmName(resultSet.getObject("CP_FIRM_NAME", String.class));
    object.setClassName(resultSet.getObject("CLASS_NAME", String.class));
    object.setSecName(resultSet.getObject("SEC_NAME", String.class));
    object.setSettleDate(getLocalDateFromSqlDate(resultSet, "SETTLE_DATE"));
    object.setSettleCurrency(resultSet.getObject("SETTLE_CURRENCY", String.class));
    object.setTradeCurrency(resultSet.getObject("TRADE_CURRENCY", String.class));
    object.setTradeTimeMs(resultSet.getObject("TRADE_TIME_MS", Long.class));
    object.setBankAccId(resultSet.getObject("BANK_ACC_ID", String.class));
    object.setSection(resultSet.getObject("SECTION", String.class));
    return object;
  }

  @Override
  public Object[] objectToField(STrades object) {
    // Position decides which column a value lands in. For example, index 6 is
    // TimeUtil.toDateFromLocalDate(tradeDate) because TRADE_DATE is the seventh name in getFields,
    // and index 24 is the converted tradeDateTime matching TRADE_DATE_TIME. Swapping two entries
    // of the same type still compiles, so check this array against getFields by hand when editing.
    Object[] args = {object.getId(),TimeUtil.toDateFromInstant(object.getCreated()),TimeUtil.toDateFromInstant(object.getUpdated()),object.getTradeNum(),object.getOperation(),object.getClassCode(),TimeUtil.toDateFromLocalDate(object.getTradeDate()),object.getSecCode(),object.getAccruedint(),object.getAccruedint2(),object.getLowerDiscount(),object.getOrderNum(),object.getPrice(),object.getPrice2(),object.getRepoRate(),object.getRepoValue(),object.getRepo2Value(),object.getStartDiscount(),object.getTsCommission(),object.getUpperDiscount(),object.getValue(),object.getYield(),object.getQty(),object.getQtyPcs(),TimeUtil.toDateFromInstant(object.getTradeDateTime()), object.getRepoTerm(), object.getClearingCommission(), object.getExchangeCommission(), object.getTechCenterCommission(), object.getAccount(), object.getBrokerRef(), object.getClientCode(), object.getSettleCode(), object.getUserId(), object.getExchangeCode(), object.getFirmId(), object.getFirmName(), object.getCpFirmId(), object.getCpFirmName(), object.getClassName(), object.getSecName(), TimeUtil.toDateFromLocalDate(object.getSettleDate()),object.getSettleCurrency(), object.getTradeCurrency(), object.getTradeTimeMs(),object.getBankAccId(), object.getSection()};
    return args;
  }

}
