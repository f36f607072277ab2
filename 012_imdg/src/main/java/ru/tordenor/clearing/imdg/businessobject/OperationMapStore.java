/*
 * Maps Operation objects to and from rows of the OPERATION table for the map Map_Operation. The
 * TemplateMapStore base takes the names and column list from the overrides, builds objects from
 * rows with objectReader and gets bind values from objectToField. Those values are positional
 * only, so they must follow getFields exactly.
 */
package ru.tordenor.clearing.imdg.businessobject;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.payment.Operation;
import ru.tordenor.clearing.imdg.base.TemplateMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class OperationMapStore extends TemplateMapStore<Operation> {
    public OperationMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_Operation";
    }

    @Override
    public String getTableName() {
        return "OPERATION";
    }

    @Override
    public String[] getFields() {
        // objectToField must use this same order, with ID first and OPERATION_STATUS last.
        return new String[]{
            "ID",
            "ADDRESSEE_ID",
            "SENDER_ID",
            "CREATED_AT",
            "UPDATED_AT",
            "CLEARING_DATE",
            "OPERATION_TYPE_ID",
            "OPERATION_STATUS"
        };
    }

    @Override
    public Operation objectReader(ResultSet resultSet) throws SQLException {
        Operation object = new Operation();
            // Reading is by column name, so setter order is free. All three id columns and
            // OPERATION_TYPE_ID are read as Long, so a NULL stays null.
            object.setId(resultSet.getObject("ID", Long.class));
            object.setAddresseeId(resultSet.getObject("ADDRESSEE_ID", Long.class));
            object.setSenderId(resultSet.getObject("SENDER_ID", Long.class));
            object.setCreated(getInstantFromTimestamp(resultSet, "CREATED_AT"));
            object.setUpdated(getInstantFromTimestamp(resultSet,"UPDATED_AT"));
            object.setClearingDate(getLocalDateFromSqlDate(resultSet, "CLEARING_DATE"));
            object.setOperationTypeId(resultSet.getObject("OPERATION_TYPE_ID", Long.class));
            object.setOperationStatus(resultSet.getObject("OPERATION_STATUS", String.class));
        return object;
    }

    @Override
    public Object[] objectToField(Operation object) {
        // Indexes 3 to 5 hold the converted timestamps and clearing date, matching CREATED_AT,
        // UPDATED_AT and CLEARING_DATE in getFields.
        Object[] args = {
            object.getId(),
            object.getAddresseeId(),
            object.getSenderId(),
            TimeUtil.toDateFromInstant(object.getCreated()),
            TimeUtil.toDateFromInstant(object.getUpdated()),
            TimeUtil.toDateFromLocalDate(object.getClearingDate()),
            object.getOperationTypeId(),
            object.getOperationStatus()
        };
        return args;
    }

}
