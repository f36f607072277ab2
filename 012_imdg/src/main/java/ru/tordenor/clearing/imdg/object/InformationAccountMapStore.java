/*
 * Loads and stores information-account rows, each holding an id, an account id, a clearing account
 * id and a company id, between INFORMATION_ACCOUNT and Map_InformationAccount. Besides the usual
 * column list, reader and writer, it is the only store in this group that names an indexing field.
 */
package ru.tordenor.clearing.imdg.object;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.account.InformationAccount;
import ru.tordenor.clearing.imdg.base.TemplateMapStore;

@Component
public class InformationAccountMapStore extends TemplateMapStore<InformationAccount> {

    public InformationAccountMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() { return "Map_InformationAccount"; }

    @Override
    public String getTableName() {
        return "INFORMATION_ACCOUNT";
    }

    @Override
    public String[] getIndexingField() {
        // Unlike getFields, this array names the object property accountId, the one set by
        // setAccountId, rather than the upper-case ACCOUNT_ID column.
        String indexFields[] = {"accountId"};
        return indexFields;
    }

    @Override
    public String[] getFields() {
        String fields[] = {
                    "ID"
                ,"ACCOUNT_ID"
                ,"CLEARING_ACCOUNT_ID"
                ,"COMPANY_ID"
        };
        return fields;
    }

    @Override
    public InformationAccount objectReader(ResultSet resultSet) throws SQLException {
        InformationAccount obj = new InformationAccount();
        // All four columns are Long and read with typed getObject, so a SQL NULL arrives as null
        // rather than 0.
        obj.setId(resultSet.getObject("ID", Long.class));
        obj.setAccountId(resultSet.getObject("ACCOUNT_ID", Long.class));
        obj.setClearingAccountId(resultSet.getObject("CLEARING_ACCOUNT_ID", Long.class));
        obj.setCompanyId(resultSet.getObject("COMPANY_ID", Long.class));
        return obj;
    }

    @Override
    public Object[] objectToField (InformationAccount object){
        Object[] args = {
                object.getId()
                ,object.getAccountId()
                ,object.getClearingAccountId()
                ,object.getCompanyId()
        };
        return args;
    }
}
