/*
 * Maps TRADED_MONEY_MARKET_SECURITY rows to TradedMoneyMarketSecurity objects and back for
 * Map_TradedMoneyMarketSecurity. All four columns are copied without conversion, since none of
 * them is a date or time.
 */
package ru.tordenor.clearing.imdg.object;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.security.TradedMoneyMarketSecurity;
import ru.tordenor.clearing.imdg.base.TemplateMapStore;

@Component
public class TradedMoneyMarketSecurityMapStore extends TemplateMapStore<TradedMoneyMarketSecurity> {

  public TradedMoneyMarketSecurityMapStore(JdbcTemplate jdbcTemplate) {
    super(jdbcTemplate);
  }

  @Override
  public String getMapName() {
    return "Map_TradedMoneyMarketSecurity";
  }

  @Override
  public String getTableName() {
    return "TRADED_MONEY_MARKET_SECURITY";
  }

  @Override
  public String[] getFields() {
    // ID comes last, after SECURITY_ID, so index 3 of objectToField's array is the row id and
    // index 0 is the security id. Keep both arrays aligned when adding columns.
    return new String[]{"SECURITY_ID","SHORT_NAME","SECURITY_CODE","ID"};
  }

  @Override
  public TradedMoneyMarketSecurity objectReader(ResultSet resultSet) throws SQLException {
    var object = new TradedMoneyMarketSecurity();
    object.setSecurityId(resultSet.getObject("SECURITY_ID", Long.class));
    object.setShortName(resultSet.getObject("SHORT_NAME", String.class));
    object.setSecurityCode(resultSet.getObject("SECURITY_CODE", String.class));
    object.setId(resultSet.getObject("ID", Long.class));
    return object;
  }

  @Override
  public Object[] objectToField(TradedMoneyMarketSecurity object) {
    Object[] args = {object.getSecurityId(),object.getShortName(),object.getSecurityCode(),object.getId()};
    return args;
  }

}
