/*
 * Maps Account objects to and from rows of the ACCOUNT table for the TemplateMapStore base.
 * getFields lists the columns, objectReader builds an Account from one row, and objectToField
 * flattens an Account into insert arguments. All three must cover the same ten columns in the same
 * order, starting with ID and the two timestamps.
 */
package ru.tordenor.clearing.imdg.businessobject;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.account.Account;
import ru.tordenor.clearing.imdg.base.TemplateMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class AccountMapStore extends TemplateMapStore<Account> {
    public AccountMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_Account";
    }

    /**
     * @return the tableName
     */
    @Override
    public String getTableName() {
        return "ACCOUNT";
    }

    @Override
    public String[] getFields() {
        // This order is the contract for objectToField; adding a column means adding its value at
        // the same position there and a setter call in objectReader.
        return new String[] {
                "ID"
                ,"CREATED_AT",
                "UPDATED_AT",
                "ACCOUNT",
                "ACCOUNT_TYPE",
                "RELATION_ID",
                "CURRENCY",
                "STATUS",
                "PROCESSING_SIGN",//Признак разноски
                "COMPANY_ID"
        };
    }

    @Override
    public Account objectReader(ResultSet resultSet) throws SQLException{
        final Account object = new Account();
        // getObject with a wrapper class keeps SQL NULL as null instead of 0, so unset ids and
        // foreign keys survive a round trip.
        object.setId(resultSet.getObject("ID", Long.class));
        object.setCreated(getInstantFromTimestamp(resultSet,"CREATED_AT"));
        object.setUpdated(getInstantFromTimestamp(resultSet,"UPDATED_AT"));
        object.setAccount(resultSet.getObject("ACCOUNT", String.class));
        object.setAccountType(resultSet.getObject("ACCOUNT_TYPE", String.class));
        object.setRelationId(resultSet.getObject("RELATION_ID", Long.class));
        object.setCurrency(resultSet.getObject("CURRENCY", String.class));
        object.setStatus(resultSet.getObject("STATUS", String.class));
        object.setProcessingSign(resultSet.getObject("PROCESSING_SIGN", String.class));
        object.setCompanyId(resultSet.getObject("COMPANY_ID", Long.class));
        return object;
    }

    @Override
    public Object[] objectToField(Account object) {
        // CREATED_AT and UPDATED_AT go through TimeUtil, mirroring getInstantFromTimestamp on
        // read; every other value is passed as the object holds it.
        Object[] args = new Object[]{
                object.getId()
                , TimeUtil.toDateFromInstant(object.getCreated())
                , TimeUtil.toDateFromInstant(object.getUpdated())
                , object.getAccount()
                , object.getAccountType()
                , object.getRelationId()
                , object.getCurrency()
                , object.getStatus()
                , object.getProcessingSign()
                , object.getCompanyId()
        };
        return args;
    }
}
