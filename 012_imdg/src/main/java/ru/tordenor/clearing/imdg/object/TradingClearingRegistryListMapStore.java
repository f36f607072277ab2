/*
 * Maps TRADING_CLEARING_REGISTRY_LIST rows to TradingClearingRegistryList objects and back for
 * Map_TradingClearingRegistryList through the TemplateMapStore hooks. The reader pulls the seven
 * columns by label. objectToField returns them by position in getFields order, converting only the
 * two timestamps through TimeUtil.
 */
package ru.tordenor.clearing.imdg.object;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.registry.TradingClearingRegistryList;
import ru.tordenor.clearing.imdg.base.TemplateMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class TradingClearingRegistryListMapStore extends TemplateMapStore<TradingClearingRegistryList> {

  public TradingClearingRegistryListMapStore(JdbcTemplate jdbcTemplate) {
    super(jdbcTemplate);
  }

  @Override
  public String getMapName() {
    return "Map_TradingClearingRegistryList";
  }

  @Override
  public String getTableName() {
    return "TRADING_CLEARING_REGISTRY_LIST";
  }

  @Override
  public String[] getFields() {
    // ID sits fifth, behind the registry id, account id, currency and status, so objectToField
    // puts getId() at index 4. The timestamps occupy indexes 5 and 6.
    return new String[]{"TRADING_CLEARING_REGISTRY_ID","ACCOUNT_ID","CURRENCY","STATUS","ID","CREATED_AT","UPDATED_AT"};
  }

  @Override
  public TradingClearingRegistryList objectReader(ResultSet resultSet) throws SQLException {
    var object = new TradingClearingRegistryList();
    object.setTradingClearingRegistryId(resultSet.getObject("TRADING_CLEARING_REGISTRY_ID", Long.class));
    object.setAccountId(resultSet.getObject("ACCOUNT_ID", Long.class));
    object.setCurrency(resultSet.getObject("CURRENCY", String.class));
    object.setStatus(resultSet.getObject("STATUS", String.class));
    object.setId(resultSet.getObject("ID", Long.class));
    // Timestamps use the base helper that yields an Instant, and objectToField turns them back
    // with TimeUtil.toDateFromInstant.
    object.setCreated(getInstantFromTimestamp(resultSet, "CREATED_AT"));
    object.setUpdated(getInstantFromTimestamp(resultSet, "UPDATED_AT"));
    return object;
  }

  @Override
  public Object[] objectToField(TradingClearingRegistryList object) {
    Object[] args = {object.getTradingClearingRegistryId(),object.getAccountId(),object.getCurrency(),object.getStatus(),object.getId(),TimeUtil.toDateFromInstant(object.getCreated()),TimeUtil.toDateFromInstant(object.getUpdated())};
    return args;
  }

}
