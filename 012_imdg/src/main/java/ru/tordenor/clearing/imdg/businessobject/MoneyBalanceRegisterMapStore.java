/*
 * Maps MoneyBalanceRegister records to and from the MONEY_BALANCE_REGISTER table for the map
 * Map_MoneyBalanceRegister through the TemplateMapStore hooks. The fifteen columns are listed in
 * an order of their own, starting with SET_HOUSE_NAME and NUMBER and putting ID tenth, and both
 * the reader and objectToField walk them in that same order. The remainder, blocked and unblocked
 * sums are kept as BigDecimal. The two timestamps pass through the inherited instant helper on
 * read and through TimeUtil.toDateFromInstant on write.
 */
package ru.tordenor.clearing.imdg.businessobject;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.register.MoneyBalanceRegister;
import ru.tordenor.clearing.imdg.base.TemplateMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class MoneyBalanceRegisterMapStore extends TemplateMapStore<MoneyBalanceRegister> {

    public MoneyBalanceRegisterMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_MoneyBalanceRegister";
    }

    @Override
    public String getTableName() {
        return "MONEY_BALANCE_REGISTER";
    }

    @Override
    public String[] getFields() {
        // ID is the tenth entry here, not the first as in the other stores shown; objectToField
        // puts the id at the same tenth position, so the two arrays stay aligned.
        return new String[]{
                "SET_HOUSE_NAME",
                "NUMBER",
                "CREATED_AT",
                "CURRENCY_CODE",
                "COMPANY_ID",
                "ACCOUNT",
                "REMAINDER_SUM",
                "INFO_ACCOUNT",
                "COMPANY_FULL_NAME",
                "ID",
                "INN",
                "SESSION_ID",
                "BLOCKED_SUM",
                "UNBLOCKED_SUM",
                "UPDATED_AT"
        };
    }

    @Override
    public MoneyBalanceRegister objectReader(ResultSet resultSet) throws SQLException {
        MoneyBalanceRegister object = new MoneyBalanceRegister();

        // Read fields --------------------------------------------------------------------------------------------------------------------------
        object.setSetHouseName(resultSet.getObject("SET_HOUSE_NAME", String.class));
        object.setNumber(resultSet.getObject("NUMBER", String.class));
        object.setCreated(getInstantFromTimestamp(resultSet, "CREATED_AT"));
        object.setCurrencyCode(resultSet.getObject("CURRENCY_CODE", String.class));
        object.setCompanyId(resultSet.getObject("COMPANY_ID", Long.class));
        object.setAccount(resultSet.getObject("ACCOUNT", String.class));
        // REMAINDER_SUM, BLOCKED_SUM and UNBLOCKED_SUM come back as BigDecimal, so a balance such
        // as 100.10 keeps its exact decimal digits. None of the three is computed from the others
        // here; each is copied from its own column.
        object.setRemainderSum(resultSet.getObject("REMAINDER_SUM", BigDecimal.class));
        object.setInfoAccount(resultSet.getObject("INFO_ACCOUNT", String.class));
        object.setCompanyFullName(resultSet.getObject("COMPANY_FULL_NAME", String.class));
        object.setId(resultSet.getObject("ID", Long.class));
        object.setInn(resultSet.getObject("INN", String.class));
        object.setSessionId(resultSet.getObject("SESSION_ID", Long.class));
        object.setBlockedSum(resultSet.getObject("BLOCKED_SUM", BigDecimal.class));
        object.setUnblockedSum(resultSet.getObject("UNBLOCKED_SUM", BigDecimal.class));
        object.setUpdated(getInstantFromTimestamp(resultSet, "UPDATED_AT"));

        return object;
    }

    @Override
    public Object[] objectToField(MoneyBalanceRegister object) {
        // Fifteen values matching getFields one for one: SET_HOUSE_NAME first, the id tenth,
        // UPDATED_AT last. Only the two timestamps are converted.
        Object[] args = new Object[]{
                object.getSetHouseName(),
                object.getNumber(),
                TimeUtil.toDateFromInstant(object.getCreated()),
                object.getCurrencyCode(),
                object.getCompanyId(),
                object.getAccount(),
                object.getRemainderSum(),
                object.getInfoAccount(),
                object.getCompanyFullName(),
                object.getId(),
                object.getInn(),
                object.getSessionId(),
                object.getBlockedSum(),
                object.getUnblockedSum(),
                TimeUtil.toDateFromInstant(object.getUpdated())
        };
        return args;
    }
}
