/*
 * Maps ClientCode objects to the CLIENT_CODE table for the TemplateMapStore base. Each record ties
 * a code to a company and to ids for a trading clearing registry and for money, depo and currency
 * accounts, each of which may be null. getFields, objectReader and objectToField must list the
 * same ten columns in the same order, which here ends with CREATED_AT and UPDATED_AT instead of
 * starting with them.
 */
package ru.tordenor.clearing.imdg.businessobject;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.account.ClientCode;
import ru.tordenor.clearing.imdg.base.TemplateMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class ClientCodeMapStore extends TemplateMapStore<ClientCode> {
    public ClientCodeMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_ClientCode";
    }

    /**
     * @return the tableName
     */
    @Override
    public String getTableName() {
        return "CLIENT_CODE";
    }

    @Override
    public String[] getFields() {
        // objectToField matches these positions one for one, e.g. STATUS is index 7 and the two
        // timestamps are indexes 8 and 9.
        return new String[]{
                "ID",
                "COMPANY_ID",
                "CODE",
                "TRADING_CLEARING_REGISTRY_ID",
                "MONEY_ACCOUNT_ID",
                "DEPO_ACCOUNT_ID",
                "CURRENCY_ACCOUNT_ID",
                "STATUS",
                "CREATED_AT",
                "UPDATED_AT"
        };
    }

    @Override
    public ClientCode objectReader(ResultSet resultSet) throws SQLException{
        final ClientCode object = new ClientCode();
        object.setId(resultSet.getObject("ID", Long.class));
        object.setCompanyId(resultSet.getObject("COMPANY_ID", Long.class));
        object.setCode(resultSet.getObject("CODE", String.class));
        object.setTradingClearingRegistryId(resultSet.getObject("TRADING_CLEARING_REGISTRY_ID", Long.class));
        // The account ids are read as Long, so a missing account stays null instead of becoming 0.
        object.setMoneyAccountId(resultSet.getObject("MONEY_ACCOUNT_ID", Long.class));
        object.setDepoAccountId(resultSet.getObject("DEPO_ACCOUNT_ID", Long.class));
        object.setCurrencyAccountId(resultSet.getObject("CURRENCY_ACCOUNT_ID", Long.class));
        object.setStatus(resultSet.getObject("STATUS", String.class));
        object.setCreated(getInstantFromTimestamp(resultSet,"CREATED_AT"));
        object.setUpdated(getInstantFromTimestamp(resultSet,"UPDATED_AT"));
        return object;
    }

    @Override
    public Object[] objectToField(ClientCode object) {
        // The timestamps come last and pass through TimeUtil, matching their place in getFields.
        Object[] args = new Object[]{
                object.getId()
                , object.getCompanyId()
                , object.getCode()
                , object.getTradingClearingRegistryId()
                , object.getMoneyAccountId()
                , object.getDepoAccountId()
                , object.getCurrencyAccountId()
                , object.getStatus()
                , TimeUtil.toDateFromInstant(object.getCreated())
                , TimeUtil.toDateFromInstant(object.getUpdated())
        };
        return args;
    }

}
