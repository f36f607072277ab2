/*
 * Moves fixed-income cash-flow records between the FIXED_INCOME_CASH_FLOW table and the grid map
 * Map_FixedIncomeCashFlow by filling in the hooks of TemplateMapStore. getFields names the
 * columns, objectReader builds one FixedIncomeCashFlow from a result-set row by column name, and
 * objectToField flattens an object back into values in the getFields order.
 */
package ru.tordenor.clearing.imdg.object;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.instrument.issue.FixedIncomeCashFlow;
import ru.tordenor.clearing.imdg.base.TemplateMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class FixedIncomeCashFlowMapStore extends TemplateMapStore<FixedIncomeCashFlow> {

    public FixedIncomeCashFlowMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() { return "Map_FixedIncomeCashFlow"; }

    @Override
    public String getTableName() {
        return "FIXED_INCOME_CASH_FLOW";
    }

    @Override
    public String[] getFields() {
        // ID comes last here, unlike most sibling stores, and objectToField also puts getId() last
        // so the positions stay the same.
        String fields[] = {"SECURITY_ID","ACCRUED_COUPON","NOMINAL_VALUE","NUMBER","VALUE_DATE","ID"};
        return fields;
    }

    @Override
    public FixedIncomeCashFlow objectReader(ResultSet resultSet) throws SQLException {
        FixedIncomeCashFlow object = new FixedIncomeCashFlow();
        // getObject with Long.class returns null for SQL NULL where getLong would return 0, so a
        // missing security id stays null.
        object.setSecurityId(resultSet.getObject("SECURITY_ID", Long.class));
        object.setAccruedCoupon(resultSet.getObject("ACCRUED_COUPON", BigDecimal.class));
        object.setNominalValue(resultSet.getObject("NOMINAL_VALUE", BigDecimal.class));
        object.setNumber(resultSet.getObject("NUMBER", Long.class));
        object.setValueDate(getLocalDateFromSqlDate(resultSet, "VALUE_DATE"));
        object.setId(resultSet.getObject("ID", Long.class));
        return  object;
    }

    @Override
    public Object[] objectToField (FixedIncomeCashFlow object) {
        // Values sit at the getFields positions, with SECURITY_ID first and ID sixth; VALUE_DATE
        // is converted from LocalDate by TimeUtil.
        Object[] args = {
                object.getSecurityId()
                ,object.getAccruedCoupon()
                ,object.getNominalValue()
                ,object.getNumber()
                ,TimeUtil.toDateFromLocalDate(object.getValueDate())
                ,object.getId()
        };
        return args;
    }

}
