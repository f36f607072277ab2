/*
 * Maps CONTACT rows to Contact objects and back for Map_Contact through the TemplateMapStore
 * hooks. Four lower-case columns, id, company_id, contact_type and contact_value, are read by
 * label and written in the same order that getFields lists them.
 */
package ru.tordenor.clearing.imdg.object;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.profile.Contact;
import ru.tordenor.clearing.imdg.base.TemplateMapStore;

@Component
public class ContactMapStore extends TemplateMapStore<Contact> {
    public ContactMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_Contact";
    }

    @Override
    public String getTableName() {
        return "CONTACT";
    }

    @Override
    public String[] getFields() {
        return new String[]{"id","company_id","contact_type","contact_value"};
    }

    @Override
    protected Contact objectReader(ResultSet resultSet) throws SQLException {
        Contact object = new Contact();
        object.setId(resultSet.getObject("id", Long.class));
        object.setCompanyId(resultSet.getObject("company_id", Long.class));
        object.setContactType(resultSet.getObject("contact_type", String.class));
        object.setContactValue(resultSet.getObject("contact_value", String.class));

        return object;
    }

    @Override
    protected Object[] objectToField(Contact resultSet) {
        Object[] args = {
                resultSet.getId(),
                resultSet.getCompanyId(),
                resultSet.getContactType(),
                resultSet.getContactValue()
        };
        return args;
    }
}
