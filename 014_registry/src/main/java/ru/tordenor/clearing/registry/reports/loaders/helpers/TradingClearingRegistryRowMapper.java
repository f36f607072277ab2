/*
 * Builds one TradingClearingRegistry per result-set row for Spring JDBC, filling only id and code
 * from the ID and CODE columns; ResultSet.getLong yields 0 when ID is SQL NULL.
 */
package ru.tordenor.clearing.registry.reports.loaders.helpers;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

import ru.tordenor.clearing.registry.reports.bean.TradingClearingRegistry;

public class TradingClearingRegistryRowMapper implements RowMapper<TradingClearingRegistry> {
    @Override
    public TradingClearingRegistry mapRow(ResultSet rs, int rowNum) throws SQLException {
        TradingClearingRegistry tkr = new TradingClearingRegistry();
        tkr.setId(rs.getLong("ID"));
        tkr.setCode(rs.getString("CODE"));
        return tkr;
    }
}
