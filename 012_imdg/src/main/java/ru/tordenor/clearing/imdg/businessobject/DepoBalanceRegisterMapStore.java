/*
 * Converts DepoBalanceRegister objects to and from rows of DEPO_BALANCE_REGISTER for the map
 * Map_DepoBalanceRegister. getFields gives the ten column names. objectReader fills a new object
 * from one ResultSet row by column label. objectToField returns the values in the same positional
 * order as getFields, so the two lists stay aligned.
 */
package ru.tordenor.clearing.imdg.businessobject;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.register.DepoBalanceRegister;
import ru.tordenor.clearing.imdg.base.TemplateMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class DepoBalanceRegisterMapStore extends TemplateMapStore<DepoBalanceRegister> {

    /**
     * Spring injects the JdbcTemplate here because the class is a component, and it goes straight
     * to the superclass.
     */
    public DepoBalanceRegisterMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_DepoBalanceRegister";
    }

    @Override
    public String getTableName() {
        return "DEPO_BALANCE_REGISTER";
    }

    @Override
    public String[] getFields() {
        // Listed with ID first and the two timestamps next, and objectToField emits its values in
        // this same sequence.
        return new String[]{
                "ID",
                "CREATED_AT",
                "UPDATED_AT",
                "COMPANY_ID",
                "SESSION_ID",
                "SET_HOUSE_NAME",
                "NUMBER",
                "DEPO_CODE",
                "QUANTITY",
                "SECURITY_SYMBOL"
        };
    }

    @Override
    public DepoBalanceRegister objectReader(ResultSet resultSet) throws SQLException {
        DepoBalanceRegister object = new DepoBalanceRegister();
                // Every value is fetched as a boxed type or through a helper, so NULL columns come
                // back as null. NUMBER is read as a String, not a numeric type, while QUANTITY is
                // read as a BigDecimal.
                object.setId(resultSet.getObject("ID", Long.class));
                object.setCreated(getInstantFromTimestamp(resultSet, "CREATED_AT"));
                object.setUpdated(getInstantFromTimestamp(resultSet, "UPDATED_AT"));
                object.setCompanyId(resultSet.getObject("COMPANY_ID", Long.class));
                object.setSessionId(resultSet.getObject("SESSION_ID", Long.class));
                object.setSetHouseName(resultSet.getObject("SET_HOUSE_NAME", String.class));
                object.setNumber(resultSet.getObject("NUMBER", String.class));
                object.setDepoCode(resultSet.getObject("DEPO_CODE", String.class));
                object.setQuantity(resultSet.getObject("QUANTITY", java.math.BigDecimal.class));
                object.setSecuritySymbol(resultSet.getObject("SECURITY_SYMBOL", String.class));

        return object;
    }

    @Override
    public Object[] objectToField(DepoBalanceRegister object) {
        // Created and updated Instants are converted with TimeUtil. All other values are passed
        // through unchanged, in getFields order.
        Object[] args = new Object[]{
                object.getId(),
                TimeUtil.toDateFromInstant(object.getCreated()),
                TimeUtil.toDateFromInstant(object.getUpdated()),
                object.getCompanyId(),
                object.getSessionId(),
                object.getSetHouseName(),
                object.getNumber(),
                object.getDepoCode(),
                object.getQuantity(),
                object.getSecuritySymbol()
        };

        return args;
    }
}
