/*
 * Maps CLEARING_ACCOUNT rows to ClearingAccount objects and back for Map_ClearingAccount through
 * the TemplateMapStore hooks. getFields, objectReader and objectToField all walk the same four
 * columns in the same order: ACCOUNT_ID, CLEARING_ACCOUNT_TYPE, COMPANY_ID and ID, with ID last
 * rather than first.
 */
package ru.tordenor.clearing.imdg.object;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.account.ClearingAccount;
import ru.tordenor.clearing.imdg.base.TemplateMapStore;

@Component
public class ClearingAccountMapStore extends TemplateMapStore<ClearingAccount> {


    public ClearingAccountMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_ClearingAccount";
    }

    @Override
    public String getTableName() {
        return "CLEARING_ACCOUNT";
    }

    @Override
    public String[] getIndexingField() {
        // accountId is a camelCase property name, unlike the upper-case column names in getFields.
        return new String[]{"accountId"}; //Индекс только по accountId
    }

    @Override
    public String[] getFields() {
        return new String[]{
                "ACCOUNT_ID",
                "CLEARING_ACCOUNT_TYPE",
                "COMPANY_ID",
                "ID"
        };
    }

    @Override
    public ClearingAccount objectReader(ResultSet resultSet) throws SQLException {
        ClearingAccount object = new ClearingAccount();
        // Numeric columns are read as Long, so a SQL NULL stays null rather than turning into 0.
        object.setAccountId(resultSet.getObject("ACCOUNT_ID", Long.class));
        object.setClearingAccountType(resultSet.getObject("CLEARING_ACCOUNT_TYPE", String.class));
        object.setCompanyId(resultSet.getObject("COMPANY_ID", Long.class));
        object.setId(resultSet.getObject("ID", Long.class));
        return object;
    }

    @Override
    public Object[] objectToField(ClearingAccount object) {
        // Same order as getFields, so the id sits at position 3, not 0.
        Object[] args = {
                object.getAccountId(),
                object.getClearingAccountType(),
                object.getCompanyId(),
                object.getId()
        };
        return args;
    }
}
