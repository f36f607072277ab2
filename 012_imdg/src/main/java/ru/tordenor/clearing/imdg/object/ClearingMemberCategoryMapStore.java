/*
 * Maps CLEARING_MEMBER_CATEGORY rows to ClearingMemberCategory objects and back for
 * Map_ClearingMemberCategory through the TemplateMapStore hooks. Three columns, ID, COMPANY_ID and
 * CLEARING_MEMBER_CATEGORY, are listed, read and written in one shared order. This class does not
 * override getIndexingField, so the index fields are whatever the base supplies.
 */
package ru.tordenor.clearing.imdg.object;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.company.ClearingMemberCategory;
import ru.tordenor.clearing.imdg.base.TemplateMapStore;

@Component
public class ClearingMemberCategoryMapStore extends TemplateMapStore<ClearingMemberCategory> {

    public ClearingMemberCategoryMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_ClearingMemberCategory";
    }

    @Override
    public String getTableName() {
        return "CLEARING_MEMBER_CATEGORY";
    }

    @Override
    public String[] getFields() {
        // The column order matches the argument array built in objectToField, position for
        // position.
        return new String[]{"ID","COMPANY_ID","CLEARING_MEMBER_CATEGORY"};
    }

    @Override
    public ClearingMemberCategory objectReader(ResultSet resultSet) throws SQLException {
        ClearingMemberCategory object = new ClearingMemberCategory();
        object.setId(resultSet.getObject("ID", Long.class));
        object.setCompanyId(resultSet.getObject("COMPANY_ID", Long.class));
        // The category is read as a String. ID and COMPANY_ID come in as Long, which keeps a SQL
        // NULL as null.
        object.setClearingMemberCategory(resultSet.getObject("CLEARING_MEMBER_CATEGORY", String.class));

        return object;
    }

    @Override
    public Object[] objectToField(ClearingMemberCategory object) {
        Object[] args = {
                object.getId(),
                object.getCompanyId(),
                object.getClearingMemberCategory()
        };
        return args;
    }
}
