/*
 * Maps TRADING_CLEARING_REGISTRY rows to TradingClearingRegistry objects and back for the map
 * Map_TradingClearingRegistry, through the hooks of TemplateMapStore. objectReader reads the
 * company, code, account ids, type, level, purpose, status and two timestamps from one row, and
 * objectToField returns those values in the eleven-column order of getFields.
 */
package ru.tordenor.clearing.imdg.businessobject;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.registry.TradingClearingRegistry;
import ru.tordenor.clearing.imdg.base.TemplateMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class TradingClearingRegistryMapStore extends TemplateMapStore<TradingClearingRegistry> {

    public TradingClearingRegistryMapStore(JdbcTemplate template) {
        super(template);
    }

    @Override
    public String getMapName() {
        return "Map_TradingClearingRegistry";
    }

    @Override
    public String getTableName() {
        return "TRADING_CLEARING_REGISTRY";
    }

    @Override
    public String[] getFields() {
        // The timestamps come last here, at indexes 9 and 10, unlike stores that put CREATED_AT
        // and UPDATED_AT right after ID; objectToField must follow this order.
        return new String[] {"ID", "COMPANY_ID", "CODE", "MONEY_ACCOUNT_ID", "DEPO_ACCOUNT_ID", "TRADING_CLEARING_REGISTRY_TYPE", "TRADING_CLEARING_REGISTRY_LEVEL", "TRADING_CLEARING_REGISTRY_PURPOSE", "STATUS", "CREATED_AT", "UPDATED_AT"};
    }

    @Override
    public TradingClearingRegistry objectReader(ResultSet rs) throws SQLException {
        TradingClearingRegistry e = new TradingClearingRegistry();
        e.setId(rs.getObject("ID", Long.class));
        e.setCompanyId(rs.getObject("COMPANY_ID", Long.class));
        e.setCode(rs.getObject("CODE", String.class));
        // getObject with Long.class returns null for an SQL NULL in MONEY_ACCOUNT_ID or
        // DEPO_ACCOUNT_ID, instead of 0.
        e.setMoneyAccountId(rs.getObject("MONEY_ACCOUNT_ID", Long.class));
        e.setDepoAccountId(rs.getObject("DEPO_ACCOUNT_ID", Long.class));
        // The type, level and purpose columns are kept as raw strings; no enum conversion happens
        // here, so whatever text the table holds is passed through.
        e.setTradingClearingRegistryType(rs.getObject("TRADING_CLEARING_REGISTRY_TYPE", String.class));
        e.setTradingClearingRegistryLevel(rs.getObject("TRADING_CLEARING_REGISTRY_LEVEL", String.class));
        e.setTradingClearingRegistryPurpose(rs.getObject("TRADING_CLEARING_REGISTRY_PURPOSE", String.class));
        e.setStatus(rs.getObject("STATUS", String.class));
        e.setCreated(getInstantFromTimestamp(rs, "CREATED_AT"));
        e.setUpdated(getInstantFromTimestamp(rs, "UPDATED_AT"));
        return e;
    }

    @Override
    public Object[] objectToField(TradingClearingRegistry tcr) {
        // Only created and updated, at the two last positions, are converted through TimeUtil.
        Object[] p = {
            tcr.getId(),
            tcr.getCompanyId(),
            tcr.getCode(),
            tcr.getMoneyAccountId(),
            tcr.getDepoAccountId(),
            tcr.getTradingClearingRegistryType(),
            tcr.getTradingClearingRegistryLevel(),
            tcr.getTradingClearingRegistryPurpose(),
            tcr.getStatus(),
            TimeUtil.toDateFromInstant(tcr.getCreated()),
            TimeUtil.toDateFromInstant(tcr.getUpdated())
        };
        return p;
    }
}
