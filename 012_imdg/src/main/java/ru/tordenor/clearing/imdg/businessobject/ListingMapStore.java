/*
 * Maps Listing objects to and from the LISTING table for the map Map_Listing by filling the
 * TemplateMapStore hooks with twelve column names, a row reader, and an argument array in the same
 * column order. The two timestamps go through getInstantFromTimestamp on read and
 * TimeUtil.toDateFromInstant on write. Every other value passes through as read, and the numeric
 * columns are held as BigDecimal.
 */
package ru.tordenor.clearing.imdg.businessobject;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.misc.Listing;
import ru.tordenor.clearing.imdg.base.TemplateMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class ListingMapStore extends TemplateMapStore<Listing> {

    public ListingMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_Listing";
    }

    @Override
    public String getTableName() {
        return "LISTING";
    }

    @Override
    public String[] getFields() {
        return new String[]{
                "ID",
                "CREATED_AT",
                "UPDATED_AT",
                "SECURITY_ID",
                "MARKET",
                "LOT_SIZE",
                "SYMBOL_CODE",
                "SYMBOL_NAME",
                "TRADING_CURRENCY",
                "WORKFLOW_STATUS",
                "MIN_STEP",
                "PRECISION"
        };
    }

    @Override
    public Listing objectReader(ResultSet resultSet) throws SQLException {
        Listing object = new Listing();

        // Read fields --------------------------------------------------------------------------------------------------------------------------

        object.setId(resultSet.getObject("ID", Long.class));
        object.setCreated(getInstantFromTimestamp(resultSet, "CREATED_AT"));
        object.setUpdated(getInstantFromTimestamp(resultSet, "UPDATED_AT"));
        // SECURITY_ID is a boxed Long, so a row with no security keeps null here instead of 0.
        object.setSecurityId(resultSet.getObject("SECURITY_ID", Long.class));
        object.setMarket(resultSet.getObject("MARKET", String.class));
        // LOT_SIZE, MIN_STEP and PRECISION are all read as BigDecimal, so a step such as 0.01 is
        // held exactly rather than as the nearest double.
        object.setLotSize(resultSet.getObject("LOT_SIZE", BigDecimal.class));
        object.setSymbolCode(resultSet.getObject("SYMBOL_CODE", String.class));
        object.setSymbolName(resultSet.getObject("SYMBOL_NAME", String.class));
        object.setTradingCurrency(resultSet.getObject("TRADING_CURRENCY", String.class));
        object.setWorkflowStatus(resultSet.getObject("WORKFLOW_STATUS", String.class));
        object.setMinStep(resultSet.getObject("MIN_STEP", BigDecimal.class));
        object.setPrecision(resultSet.getObject("PRECISION", BigDecimal.class));

        return object;
    }

    @Override
    public Object[] objectToField(Listing object) {

        // Twelve values, matching getFields position for position; only CREATED_AT and UPDATED_AT
        // are converted, and the BigDecimal and String values go out unchanged.
        Object[] args = new Object[]{
                object.getId(),
                TimeUtil.toDateFromInstant(object.getCreated()),
                TimeUtil.toDateFromInstant(object.getUpdated()),
                object.getSecurityId(),
                object.getMarket(),
                object.getLotSize(),
                object.getSymbolCode(),
                object.getSymbolName(),
                object.getTradingCurrency(),
                object.getWorkflowStatus(),
                object.getMinStep(),
                object.getPrecision()
        };

        return args;
    }

}
