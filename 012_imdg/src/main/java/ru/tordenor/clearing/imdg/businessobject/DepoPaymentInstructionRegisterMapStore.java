/*
 * Maps DepoPaymentInstructionRegister objects to and from rows of
 * DEPO_PAYMENT_INSTRUCTION_REGISTER, backing the map Map_DepoPaymentInstructionRegister. getFields
 * fixes the ten column names and their order. objectReader turns one ResultSet row into an object
 * by column label. objectToField produces the matching value array for writing, index for index
 * with getFields.
 */
package ru.tordenor.clearing.imdg.businessobject;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.register.DepoPaymentInstructionRegister;
import ru.tordenor.clearing.imdg.base.TemplateMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class DepoPaymentInstructionRegisterMapStore extends TemplateMapStore<DepoPaymentInstructionRegister> {

    /**
     * Constructor injection through Spring, handed unchanged to the superclass.
     */
    public DepoPaymentInstructionRegisterMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_DepoPaymentInstructionRegister";
    }

    @Override
    public String getTableName() {
        return "DEPO_PAYMENT_INSTRUCTION_REGISTER";
    }

    @Override
    public String[] getFields() {
        // SESSION_ID is last here, unlike several sibling registers, and objectToField places
        // getSessionId() last to match.
        return new String[]{
                "ID",
                "CREATED_AT",
                "UPDATED_AT",
                "COMPANY_ID",
                "TRADING_CLEARING_REGISTRY_TYPE",
                "TRADING_CLEARING_REGISTRY",
                "CB_CODE",
                "QUANTITY",
                "DIRECTION",
                "SESSION_ID"
        };
    }

    @Override
    public DepoPaymentInstructionRegister objectReader(ResultSet resultSet) throws SQLException {
        DepoPaymentInstructionRegister object = new DepoPaymentInstructionRegister();
                // Reading by label makes this method independent of the getFields order. Boxed
                // getObject keeps SQL NULL as null, which matters for DIRECTION because it is a
                // Long rather than a primitive.
                object.setId(resultSet.getObject("ID", Long.class));
                object.setCreated(getInstantFromTimestamp(resultSet, "CREATED_AT"));
                object.setUpdated(getInstantFromTimestamp(resultSet, "UPDATED_AT"));
                object.setCompanyId(resultSet.getObject("COMPANY_ID", Long.class));
                // The registry type and the registry value are separate String columns with
                // separate setters.
                object.setTradingClearingRegistryType(resultSet.getObject("TRADING_CLEARING_REGISTRY_TYPE", String.class));
                object.setTradingClearingRegistry(resultSet.getObject("TRADING_CLEARING_REGISTRY", String.class));
                object.setCbCode(resultSet.getObject("CB_CODE", String.class));
                object.setQuantity(resultSet.getObject("QUANTITY", java.math.BigDecimal.class));
                object.setDirection(resultSet.getObject("DIRECTION", Long.class));
                object.setSessionId(resultSet.getObject("SESSION_ID", Long.class));

        return object;
    }

    @Override
    public Object[] objectToField(DepoPaymentInstructionRegister object) {
        // Positions follow getFields exactly. Only the two timestamps go through TimeUtil, and the
        // remaining eight values are passed as they are.
        Object[] args = new Object[]{
                object.getId(),
                TimeUtil.toDateFromInstant(object.getCreated()),
                TimeUtil.toDateFromInstant(object.getUpdated()),
                object.getCompanyId(),
                object.getTradingClearingRegistryType(),
                object.getTradingClearingRegistry(),
                object.getCbCode(),
                object.getQuantity(),
                object.getDirection(),
                object.getSessionId()
        };

        return args;
    }
}
