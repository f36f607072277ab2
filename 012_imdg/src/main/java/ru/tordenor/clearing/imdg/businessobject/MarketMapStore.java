/*
 * Maps Market objects to and from the MARKET table for the map Map_Market through the
 * TemplateMapStore hooks, and also overrides getIndexingField to name the code property.
 * objectReader fills a Market from the current row, and objectToField returns ten values in the
 * order of getFields.
 */
package ru.tordenor.clearing.imdg.businessobject;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.misc.Market;
import ru.tordenor.clearing.imdg.base.TemplateMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class MarketMapStore extends TemplateMapStore<Market> {

    public MarketMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_Market";
    }

    @Override
    public String getTableName() {
        return "MARKET";
    }

    /**
     * Returns the object property name code, in the camelCase form matching getCode, not the
     * column name CODE used in getFields.
     */
    @Override
    public String[] getIndexingField() {
        return new String[]{"code"};
    }

    @Override
    public String[] getFields() {
        return new String[]{
                "ID",
                "CREATED_AT",
                "UPDATED_AT",
                "DESCRIPTION",
                "EXCHANGE_ID",
                "NAME",
                "CODE",
                "SETTLEMENT_CURRENCY",
                "SECTION",
                "MARKET_TYPE"
        };
    }

    @Override
    public Market objectReader(ResultSet resultSet) throws SQLException {
        Market object = new Market();

        // Read fields --------------------------------------------------------------------------------------------------------------------------

        object.setId(resultSet.getObject("ID", Long.class));
        object.setCreated(getInstantFromTimestamp(resultSet, "CREATED_AT"));
        object.setUpdated(getInstantFromTimestamp(resultSet, "UPDATED_AT"));
        object.setDescription(resultSet.getObject("DESCRIPTION", String.class));
        // EXCHANGE_ID is read as a boxed Long, so a market with no exchange keeps null rather than
        // 0.
        object.setExchangeId(resultSet.getObject("EXCHANGE_ID", Long.class));
        object.setName(resultSet.getObject("NAME", String.class));
        object.setCode(resultSet.getObject("CODE", String.class));
        object.setSettlementCurrency(resultSet.getObject("SETTLEMENT_CURRENCY", String.class));
        object.setSection(resultSet.getObject("SECTION", String.class));
        object.setMarketType(resultSet.getObject("MARKET_TYPE", String.class));

        return object;
    }

    @Override
    public Object[] objectToField(Market object) {
        // Ten values, one per column of getFields and in the same order; CODE is seventh, after
        // ID, the two timestamps, DESCRIPTION, EXCHANGE_ID and NAME.
        Object[] args = new Object[]{
                object.getId(),
                TimeUtil.toDateFromInstant(object.getCreated()),
                TimeUtil.toDateFromInstant(object.getUpdated()),
                object.getDescription(),
                object.getExchangeId(),
                object.getName(),
                object.getCode(),
                object.getSettlementCurrency(),
                object.getSection(),
                object.getMarketType()
        };
        return args;
    }
}
