/*
 * Converts EXECUTION_REGISTER rows, which hold seller and buyer columns side by side for one
 * exchange execution, into ExecutionRegister objects and back for Map_ExecutionRegister.
 * objectReader fills an object by column name, and objectToField emits values in the order of
 * getFields. Unlike the two execution stores, this class overrides neither getIndexingField nor
 * loadAllKeys, so both come from TemplateMapStore.
 */
package ru.tordenor.clearing.imdg.businessobject;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.register.ExecutionRegister;
import ru.tordenor.clearing.imdg.base.TemplateMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class ExecutionRegisterMapStore extends TemplateMapStore<ExecutionRegister> {
    
    /**
     * The JdbcTemplate is handed to TemplateMapStore, and this class declares no fields of its
     * own.
     */
    public ExecutionRegisterMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_ExecutionRegister";
    }

    @Override
    public String getTableName() {
        return "EXECUTION_REGISTER";
    }

    /**
     * ID is not first here; it is the 17th column, after QUANTITY. objectToField puts getId in the
     * same 17th place, so any reordering has to be made in both. The five seller columns and five
     * buyer columns mirror each other and must stay in the same order.
     */
    @Override
    public String[] getFields() {
        return new String[]{"TRADING_DATE","EXCHANGE_EXECUTION_ID","EXCHANGE_EXECUTION_TIME","SECURITY_ID","SELLER_ID","SELLER_CLEARING_CODE","SELLER_TRADING_CLEARING_REGISTER","SELLER_MONEY_ACCOUNT","SELLER_DEPO_ACCOUNT","BUYER_ID","BUYER_CLEARING_CODE","BUYER_TRADING_CLEARING_REGISTER","BUYER_MONEY_ACCOUNT","BUYER_DEPO_ACCOUNT","AMOUNT","QUANTITY","ID","CREATED_AT","UPDATED_AT","CLEARING_DATE"};
    }

    /**
     * Columns are read by name, so the order of the query result is irrelevant. Only the two dates
     * and three timestamps go through the base helpers; the rest use getObject with their Java
     * type.
     */
    @Override
    public ExecutionRegister objectReader(ResultSet resultSet) throws SQLException {
        ExecutionRegister object = new ExecutionRegister();
        object.setTradingDate(this.getLocalDateFromSqlDate(resultSet, "TRADING_DATE"));
        object.setExchangeExecutionId(resultSet.getObject("EXCHANGE_EXECUTION_ID",Long.class));
        object.setExchangeExecutionTime(this.getInstantFromTimestamp(resultSet, "EXCHANGE_EXECUTION_TIME"));
        object.setSecurityId(resultSet.getObject("SECURITY_ID",Long.class));
        object.setSellerId(resultSet.getObject("SELLER_ID",Long.class));
        object.setSellerClearingCode(resultSet.getObject("SELLER_CLEARING_CODE",String.class));
        object.setSellerTradingClearingRegister(resultSet.getObject("SELLER_TRADING_CLEARING_REGISTER",String.class));
        object.setSellerMoneyAccount(resultSet.getObject("SELLER_MONEY_ACCOUNT",String.class));
        object.setSellerDepoAccount(resultSet.getObject("SELLER_DEPO_ACCOUNT",String.class));
        object.setBuyerId(resultSet.getObject("BUYER_ID",Long.class));
        object.setBuyerClearingCode(resultSet.getObject("BUYER_CLEARING_CODE",String.class));
        object.setBuyerTradingClearingRegister(resultSet.getObject("BUYER_TRADING_CLEARING_REGISTER",String.class));
        object.setBuyerMoneyAccount(resultSet.getObject("BUYER_MONEY_ACCOUNT",String.class));
        object.setBuyerDepoAccount(resultSet.getObject("BUYER_DEPO_ACCOUNT",String.class));
        object.setAmount(resultSet.getObject("AMOUNT",BigDecimal.class));
        object.setQuantity(resultSet.getObject("QUANTITY",BigDecimal.class));
        object.setId(resultSet.getObject("ID",Long.class));
        object.setCreated(this.getInstantFromTimestamp(resultSet, "CREATED_AT"));
        object.setUpdated(this.getInstantFromTimestamp(resultSet, "UPDATED_AT"));
        object.setClearingDate(this.getLocalDateFromSqlDate(resultSet, "CLEARING_DATE"));
        return object;
    }

    /**
     * The trading date and clearing date, the first and last values, are LocalDate fields
     * converted with toDateFromLocalDate. Execution time, created and updated are Instant fields
     * converted with toDateFromInstant. All other values pass through unchanged.
     */
    @Override
    public Object[] objectToField(ExecutionRegister object) {
        Object[] args = {TimeUtil.toDateFromLocalDate(object.getTradingDate()),object.getExchangeExecutionId(),TimeUtil.toDateFromInstant(object.getExchangeExecutionTime()),object.getSecurityId(),object.getSellerId(),object.getSellerClearingCode(),object.getSellerTradingClearingRegister(),object.getSellerMoneyAccount(),object.getSellerDepoAccount(),object.getBuyerId(),object.getBuyerClearingCode(),object.getBuyerTradingClearingRegister(),object.getBuyerMoneyAccount(),object.getBuyerDepoAccount(),object.getAmount(),object.getQuantity(),object.getId(),TimeUtil.toDateFromInstant(object.getCreated()),TimeUtil.toDateFromInstant(object.getUpdated()),TimeUtil.toDateFromLocalDate(object.getClearingDate())};
        return args;
    }
}
