/*
 * Maps COMPANY_ROLE_SET rows to CompanyRoleSet objects and back for Map_CompanyRoleSet through the
 * TemplateMapStore hooks. The four columns COMPANY_ID, COMPANY_ROLE, WORKFLOW_STATUS and ID share
 * one order across getFields, objectReader and objectToField. Unlike the account stores, it names
 * companyId rather than accountId as its index field.
 */
package ru.tordenor.clearing.imdg.object;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.company.CompanyRoleSet;
import ru.tordenor.clearing.imdg.base.TemplateMapStore;

@Component
public class CompanyRoleSetMapStore extends TemplateMapStore<CompanyRoleSet> {


    public CompanyRoleSetMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getTableName() {
        return "COMPANY_ROLE_SET";
    }

    @Override
    public String getMapName() {
        return "Map_CompanyRoleSet";
    }

    @Override
    public String[] getIndexingField() {
        // The camelCase companyId is a property name, whereas getFields holds upper-case column
        // names.
        return new String[]{"companyId"}; //Индекс только по companyId
    }

    @Override
    public String[] getFields() {
        return new String[]{
                "COMPANY_ID",
                "COMPANY_ROLE",
                "WORKFLOW_STATUS",
                "ID"};
    }

    @Override
    public CompanyRoleSet objectReader(ResultSet resultSet) throws SQLException {
        CompanyRoleSet object = new CompanyRoleSet();
        // Role and workflow status stay raw Strings here, and this reader does no enum conversion.
        object.setCompanyId(resultSet.getObject("COMPANY_ID", Long.class));
        object.setCompanyRole(resultSet.getObject("COMPANY_ROLE", String.class));
        object.setWorkflowStatus(resultSet.getObject("WORKFLOW_STATUS", String.class));
        object.setId(resultSet.getObject("ID", Long.class));
        return object;
    }

    @Override
    public Object[] objectToField(CompanyRoleSet object) {
        // Position 0 is COMPANY_ID and position 3 is ID, mirroring getFields.
        Object[] args = {
                object.getCompanyId(),
                object.getCompanyRole(),
                object.getWorkflowStatus(),
                object.getId()
        };
        return args;
    }
}
