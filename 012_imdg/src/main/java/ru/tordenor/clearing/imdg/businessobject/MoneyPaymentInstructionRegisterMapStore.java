/*
 * Maps MoneyPaymentInstructionRegister objects to and from rows of the
 * MONEY_PAYMENT_INSTRUCTION_REGISTER table for the map Map_MoneyPaymentInstructionRegister. The
 * TemplateMapStore base gets the map name, table name and column list from the overrides here. It
 * uses objectReader to build an object from a result row and objectToField to turn an object back
 * into bind values. objectToField returns bare values with no column names, so each array position
 * must match the same position in getFields.
 */
package ru.tordenor.clearing.imdg.businessobject;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.register.MoneyPaymentInstructionRegister;
import ru.tordenor.clearing.imdg.base.TemplateMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class MoneyPaymentInstructionRegisterMapStore extends TemplateMapStore<MoneyPaymentInstructionRegister> {
    public MoneyPaymentInstructionRegisterMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_MoneyPaymentInstructionRegister";
    }

    @Override
    public String getTableName() {
        return "MONEY_PAYMENT_INSTRUCTION_REGISTER";
    }

    @Override
    public String[] getFields() {
        // The order here is the contract for objectToField. Index 0 is CREDIT_LEG_ACCOUNT and
        // index 9 is CLEARING_DATE, so a new column must go at the same index in both arrays.
        return new String[]{
            "CREDIT_LEG_ACCOUNT",
            "CREDIT_LEG_AMOUNT",
            "CREDIT_LEG_CURRENCY_CODE",
            "DEBIT_LEG_ACCOUNT",
            "SENDER",
            "ADDRESSEE",
            "ID",
            "CREATED_AT",
            "UPDATED_AT",
            "CLEARING_DATE"
        };
    }

    @Override
    public MoneyPaymentInstructionRegister objectReader(ResultSet resultSet) throws SQLException {
        MoneyPaymentInstructionRegister object = new MoneyPaymentInstructionRegister();
            // Columns are read by name, so the order of these setters does not matter. Boxed types
            // such as Long and BigDecimal let a SQL NULL come back as null rather than 0.
            object.setCreditLegAccount(resultSet.getObject("CREDIT_LEG_ACCOUNT", String.class));
            object.setCreditLegAmount(resultSet.getObject("CREDIT_LEG_AMOUNT", BigDecimal.class));
            object.setCreditLegCurrencyCode(resultSet.getObject("CREDIT_LEG_CURRENCY_CODE", String.class));
            object.setDebitLegAccount(resultSet.getObject("DEBIT_LEG_ACCOUNT", String.class));
            object.setSender(resultSet.getObject("SENDER", String.class));
            object.setAddressee(resultSet.getObject("ADDRESSEE", String.class));
            object.setId(resultSet.getObject("ID", Long.class));
            // Timestamp and date columns go through the inherited helpers instead of getObject,
            // producing the Instant and LocalDate values these setters take.
            object.setCreated(getInstantFromTimestamp(resultSet, "CREATED_AT"));
            object.setUpdated(getInstantFromTimestamp(resultSet,"UPDATED_AT"));
            object.setClearingDate(getLocalDateFromSqlDate(resultSet, "CLEARING_DATE"));
        return object;
    }

    @Override
    public Object[] objectToField(MoneyPaymentInstructionRegister object) {
        // CREATED_AT, UPDATED_AT and CLEARING_DATE are converted back with TimeUtil, mirroring the
        // helpers in objectReader. CREDIT_LEG_AMOUNT is bound as the BigDecimal it was read as.
        Object[] args = {
            object.getCreditLegAccount(),
            object.getCreditLegAmount(),
            object.getCreditLegCurrencyCode(),
            object.getDebitLegAccount(),
            object.getSender(),
            object.getAddressee(),
            object.getId(),
            TimeUtil.toDateFromInstant(object.getCreated()),
            TimeUtil.toDateFromInstant(object.getUpdated()),
            TimeUtil.toDateFromLocalDate(object.getClearingDate())
        };
        return args;
    }

}
