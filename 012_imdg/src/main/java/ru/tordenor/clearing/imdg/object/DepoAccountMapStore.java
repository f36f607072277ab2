/*
 * Maps DEPO_ACCOUNT rows to DepoAccount objects and back for Map_DepoAccount through the
 * TemplateMapStore hooks. Its four columns, ACCOUNT_ID, DEPO_ACCOUNT_TYPE, COMPANY_ID and ID, keep
 * one order across getFields, objectReader and objectToField. It names the camelCase property
 * accountId as its index field.
 */
package ru.tordenor.clearing.imdg.object;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.account.DepoAccount;
import ru.tordenor.clearing.imdg.base.TemplateMapStore;

@Component
public class DepoAccountMapStore extends TemplateMapStore<DepoAccount> {

    public DepoAccountMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_DepoAccount";
    }

    @Override
    public String getTableName() {
        return "DEPO_ACCOUNT";
    }

    @Override
    public String[] getIndexingField() {
        return new String[]{"accountId"}; //Индекс только по accountId
    }

    @Override
    public String[] getFields() {
        // Keep this in step with objectToField, where ID likewise sits in the last of the four
        // slots.
        return new String[]{"ACCOUNT_ID","DEPO_ACCOUNT_TYPE","COMPANY_ID","ID"};
    }

    @Override
    public DepoAccount objectReader(ResultSet resultSet) throws SQLException {
        DepoAccount object = new DepoAccount();
        // Ids are read as Long, so a SQL NULL stays null rather than becoming 0.
        object.setAccountId(resultSet.getObject("ACCOUNT_ID", Long.class));
        object.setDepoAccountType(resultSet.getObject("DEPO_ACCOUNT_TYPE", String.class));
        object.setCompanyId(resultSet.getObject("COMPANY_ID", Long.class));
        object.setId(resultSet.getObject("ID", Long.class));
        return object;
    }

    @Override
    public Object[] objectToField(DepoAccount object) {
        Object[] args = {
                object.getAccountId(),
                object.getDepoAccountType(),
                object.getCompanyId(),
                object.getId()
        };
        return args;
    }
}
