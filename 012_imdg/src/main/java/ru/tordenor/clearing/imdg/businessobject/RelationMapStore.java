/*
 * Maps RELATION table rows to Relation objects and back for the in-memory map named Map_Relation,
 * by filling in the name, table and column hooks of TemplateMapStore. objectReader builds one
 * Relation from one result row, and objectToField flattens a Relation into values for the same
 * nine columns in the order getFields lists them, so the two lists must change together.
 */
package ru.tordenor.clearing.imdg.businessobject;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.company.relation.Relation;
import ru.tordenor.clearing.imdg.base.TemplateMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class RelationMapStore extends TemplateMapStore<Relation> {

    /**
     * Spring supplies the JdbcTemplate when it creates this component, and the constructor hands
     * it to the base class.
     */
    public RelationMapStore(JdbcTemplate template) {
        super(template);
    }

    @Override
    public String getMapName() {
        return "Map_Relation";
    }

    @Override
    public String getTableName() {
        return "RELATION";
    }

    @Override
    public String[] getFields() {
        return new String[] {"ID", "CREATED_AT", "UPDATED_AT", "CONSUMER_ID", "SUPPLIER_ID", "SERVICE_STATUS", "SERVICE", "SERVICE_PRODUCT", "COMMENT"};
    }

    @Override
    public Relation objectReader(ResultSet rs) throws SQLException {
        Relation object = new Relation();
        // getObject with Long.class yields null for an SQL NULL, where getLong would give 0, so a
        // missing id stays null.
        object.setId(rs.getObject("ID", Long.class));
        object.setCreated(getInstantFromTimestamp(rs, "CREATED_AT"));
        object.setUpdated(getInstantFromTimestamp(rs, "UPDATED_AT"));
        object.setConsumerId(rs.getObject("CONSUMER_ID", Long.class));
        object.setSupplierId(rs.getObject("SUPPLIER_ID", Long.class));
        object.setServiceStatus(rs.getObject("SERVICE_STATUS", String.class));
        object.setService(rs.getObject("SERVICE", String.class));
        object.setServiceProduct(rs.getObject("SERVICE_PRODUCT", String.class));
        object.setComment(rs.getObject("COMMENT", String.class));
        return object;
    }

    @Override
    public Object[] objectToField(Relation object) {
        // Only created and updated go through TimeUtil instead of being passed as Instant; every
        // other value is passed as is.
        Object[] p = {
            object.getId(), 
            TimeUtil.toDateFromInstant(object.getCreated()), 
            TimeUtil.toDateFromInstant(object.getUpdated()), 
            object.getConsumerId(), 
            object.getSupplierId(),
            object.getServiceStatus(),
            object.getService(),
            object.getServiceProduct(),
            object.getComment()
        };
        return p;
    }
}
