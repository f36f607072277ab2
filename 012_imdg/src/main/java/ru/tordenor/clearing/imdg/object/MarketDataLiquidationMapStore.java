/*
 * Moves liquidation market-data prices between MARKET_DATA_LIQUIDATION and
 * Map_MarketDataLiquidation, where each row holds an id, a security id, a BigDecimal price and a
 * clearing date. objectReader reads by column name, and objectToField returns values in the
 * getFields order with the clearing date converted by TimeUtil.
 */
package ru.tordenor.clearing.imdg.object;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.misc.MarketDataLiquidation;
import ru.tordenor.clearing.imdg.base.TemplateMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class MarketDataLiquidationMapStore extends TemplateMapStore<MarketDataLiquidation> {

    public MarketDataLiquidationMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() { return "Map_MarketDataLiquidation"; }

    @Override
    public String getTableName() {
        return "MARKET_DATA_LIQUIDATION";
    }

    @Override
    public String[] getFields() {
        String fields[] = {"ID","SECURITY_ID","PRICE","CLEARING_DATE"};
        return fields;
    }

    @Override
    public MarketDataLiquidation objectReader(ResultSet resultSet) throws SQLException {
        MarketDataLiquidation object = new MarketDataLiquidation();
        object.setId(resultSet.getObject("ID", Long.class));
        object.setSecurityId(resultSet.getObject("SECURITY_ID", Long.class));
        // Reading PRICE as BigDecimal keeps the stored decimal value exactly, with no
        // floating-point rounding.
        object.setPrice(resultSet.getObject("PRICE", BigDecimal.class));
        object.setClearingDate(getLocalDateFromSqlDate(resultSet, "CLEARING_DATE"));
        return  object;
    }

    @Override
    public Object[] objectToField (MarketDataLiquidation object) {
        // The order is ID, SECURITY_ID, PRICE, CLEARING_DATE, index for index with getFields.
        Object[] args = {
                object.getId()
                ,object.getSecurityId()
                ,object.getPrice()
                ,TimeUtil.toDateFromLocalDate(object.getClearingDate())
        };
        return args;
    }
}
