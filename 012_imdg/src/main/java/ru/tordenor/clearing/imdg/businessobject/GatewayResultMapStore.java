/*
 * Maps GatewayResult objects to and from rows of the GATEWAY_RESULT table for the in-memory map
 * named Map_GatewayResult, by filling in the hooks of TemplateMapStore. getFields names the eight
 * columns, objectReader builds one object from the current row of a ResultSet, and objectToField
 * flattens an object into an argument array whose positions match getFields one for one.
 * Timestamps come in through the inherited getInstantFromTimestamp and go out through
 * TimeUtil.toDateFromInstant.
 */
package ru.tordenor.clearing.imdg.businessobject;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.register.GatewayResult;
import ru.tordenor.clearing.imdg.base.TemplateMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

/**
 * Spring creates this as a bean and supplies the JdbcTemplate through the single constructor,
 * which only passes it on to the base class.
 */
@Component
public class GatewayResultMapStore extends TemplateMapStore<GatewayResult> {

    public GatewayResultMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_GatewayResult";
    }

    @Override
    public String getTableName() {
        return "GATEWAY_RESULT";
    }

    @Override
    public String[] getFields() {
        return new String[]{
                "ID",
                "CREATED_AT",
                "UPDATED_AT",
                "REQUEST_ID",
                "NAME_REQUEST",
                "REQUEST",
                "RESULT",
                "GATEWAY_RESULT_STATUS"
        };
    }

    @Override
    public GatewayResult objectReader(ResultSet resultSet) throws SQLException {
        // Each getObject call with a target class returns null for SQL NULL, so a missing ID stays
        // null instead of becoming 0 as getLong would give.
        GatewayResult object = new GatewayResult();

        // Read fields --------------------------------------------------------------------------------------------------------------------------

        object.setId(resultSet.getObject("ID", Long.class));
        object.setCreated(getInstantFromTimestamp(resultSet, "CREATED_AT"));
        object.setUpdated(getInstantFromTimestamp(resultSet, "UPDATED_AT"));
        object.setRequestId(resultSet.getObject("REQUEST_ID", String.class));
        object.setNameRequest(resultSet.getObject("NAME_REQUEST", String.class));
        object.setRequest(resultSet.getObject("REQUEST", String.class));
        object.setResult(resultSet.getObject("RESULT", String.class));
        object.setGatewayResultStatus(resultSet.getObject("GATEWAY_RESULT_STATUS", String.class));

        return object;
    }

    @Override
    public Object[] objectToField(GatewayResult object) {

        // Values follow the column order of getFields: ID first, CREATED_AT and UPDATED_AT second
        // and third, GATEWAY_RESULT_STATUS last.
        Object[] args = new Object[]{
                object.getId(),
                TimeUtil.toDateFromInstant(object.getCreated()),
                TimeUtil.toDateFromInstant(object.getUpdated()),
                object.getRequestId(),
                object.getNameRequest(),
                object.getRequest(),
                object.getResult(),
                object.getGatewayResultStatus()
        };

        return args;
    }

}
