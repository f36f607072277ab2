/*
 * Maps SETTLEMENT_HOUSE_PROPERTIES rows to SettlementHouseProperties objects and back for the map
 * Map_SettlementHouseProperties. The table has only three columns and no timestamp columns, so
 * neither direction needs a time conversion; objectReader and objectToField cover the same three
 * columns in the order of getFields.
 */
package ru.tordenor.clearing.imdg.businessobject;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.company.SettlementHouseProperties;
import ru.tordenor.clearing.imdg.base.TemplateMapStore;

@Component
public class SettlementHousePropertiesMapStore extends TemplateMapStore<SettlementHouseProperties> {

    public SettlementHousePropertiesMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_SettlementHouseProperties";
    }

    @Override
    public String getTableName() {
        return "SETTLEMENT_HOUSE_PROPERTIES";
    }

    @Override
    public String[] getFields() {
        return new String[] {
            "ID",
            "COMPANY_ID",
            "CURRENCY_CODE"
        };
    }

    @Override
    public SettlementHouseProperties objectReader(ResultSet rs) throws SQLException {
        SettlementHouseProperties entity = new SettlementHouseProperties();
        entity.setId(rs.getObject("ID", Long.class));
        // COMPANY_ID is read as a nullable Long, so a row without a company gives null rather than
        // 0.
        entity.setCompanyId(rs.getObject("COMPANY_ID", Long.class));
        entity.setCurrencyCode(rs.getObject("CURRENCY_CODE", String.class));
        return entity;
  }

    @Override
    public Object[] objectToField(SettlementHouseProperties shp) {
        // Index 0 is ID, 1 is COMPANY_ID and 2 is CURRENCY_CODE, matching getFields.
        Object[] p = {
            shp.getId(),
            shp.getCompanyId(),
            shp.getCurrencyCode()
        };
        return p;
    }    
}
