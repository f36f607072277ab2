/*
 * Base for business object map stores. It adds helpers that copy the created and updated
 * timestamps and the id from the current result set row into the object.
 */
package ru.tordenor.clearing.imdg.base;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;

import ru.zennonia.classes.objects.BusinessObject;

public abstract class BusinessObjectMapStore<T extends BusinessObject> extends ObjectBaseMapStore<T> {

    public BusinessObjectMapStore(JdbcTemplate jdbcTemplate)
    {
        super(jdbcTemplate);
    }

    /**
     * Reads the key from the column named id; call the three-argument form when the key column has
     * another name.
     */
    protected void fillBusinessObjectFields(BusinessObject businessObject, ResultSet rs) throws SQLException {
       fillBusinessObjectFields(businessObject, rs, "id");
    }

    protected void fillBusinessObjectFields(BusinessObject businessObject, ResultSet rs, String idName) throws SQLException {
        // Null timestamp columns stay null, and the id is read as a nullable Long rather than 0.
        businessObject.setUpdated(getInstantFromTimestamp(rs, "updated_at"));
        businessObject.setCreated(getInstantFromTimestamp(rs, "created_at"));
        businessObject.setId(getLong(rs, idName));
    }
}
