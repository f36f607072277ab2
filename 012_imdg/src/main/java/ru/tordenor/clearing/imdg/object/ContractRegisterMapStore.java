/*
 * Maps CONTRACT_REGISTER rows to ContractRegister objects and back for Map_ContractRegister
 * through the TemplateMapStore hooks. Seventeen columns share one order across getFields,
 * objectReader and objectToField. Besides plain Long and String columns, it carries two timestamps
 * and four dates. On reading, inherited helpers turn CREATED_AT and UPDATED_AT into Instant values
 * and the date columns into LocalDate values. On writing, TimeUtil turns them back before they go
 * into the argument array, so a new date column needs a converter on both sides.
 */
package ru.tordenor.clearing.imdg.object;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.register.ContractRegister;
import ru.tordenor.clearing.imdg.base.TemplateMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class ContractRegisterMapStore extends TemplateMapStore<ContractRegister> {
    public ContractRegisterMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getTableName() {
        return "CONTRACT_REGISTER";
    }

    @Override
    public String getMapName() {
        return "Map_ContractRegister";
    }

    @Override
    public String[] getFields() {
        // Timestamp columns sit at positions 1 and 2, and date columns at 5, 13, 14 and 15;
        // objectToField must convert exactly those positions.
        return new String[]{"ID",
                "CREATED_AT",
                "UPDATED_AT",
                "NAME",
                "NUMBER",
                "ISSUE_DATE",
                "COMPANY_FULL_NAME",
                "COMPANY_ID",
                "DOCUMENT_TYPE",
                "ISSUE_PLACE",
                "ISSUER",
                "ISSUER_CODE",
                "PLACE",
                "VALID_FROM_DATE",
                "VALID_TO_DATE",
                "CLOSE_DATE",
                "COMMENT"};
    }

    @Override
    protected ContractRegister objectReader(ResultSet resultSet) throws SQLException {
        ContractRegister object = new ContractRegister();
        object.setId(resultSet.getObject("ID", Long.class));
        // Created and updated are timestamps, so they go through the inherited Instant helper
        // rather than plain getObject.
        object.setCreated(getInstantFromTimestamp(resultSet,"CREATED_AT"));
        object.setUpdated(getInstantFromTimestamp(resultSet,"UPDATED_AT"));
        object.setName(resultSet.getObject("NAME", String.class));
        object.setNumber(resultSet.getObject("NUMBER", String.class));
        // Calendar dates use the LocalDate helper, which keeps them apart from the timestamp pair.
        object.setIssueDate(getLocalDateFromSqlDate(resultSet,"ISSUE_DATE"));
        object.setCompanyFullName(resultSet.getObject("COMPANY_FULL_NAME", String.class));
        object.setCompanyId(resultSet.getObject("COMPANY_ID", Long.class));
        object.setDocumentType(resultSet.getObject("DOCUMENT_TYPE", String.class));
        object.setIssuePlace(resultSet.getObject("ISSUE_PLACE", String.class));
        object.setIssuer(resultSet.getObject("ISSUER", String.class));
        object.setIssuerCode(resultSet.getObject("ISSUER_CODE", String.class));
        object.setPlace(resultSet.getObject("PLACE", String.class));
        object.setValidFromDate(getLocalDateFromSqlDate(resultSet,"VALID_FROM_DATE"));
        object.setValidToDate(getLocalDateFromSqlDate(resultSet,"VALID_TO_DATE"));
        object.setCloseDate(getLocalDateFromSqlDate(resultSet,"CLOSE_DATE"));
        object.setComment(resultSet.getObject("COMMENT", String.class));

        return object;
    }

    @Override
    protected Object[] objectToField(ContractRegister contractRegister) {
        Object[] args = {
                contractRegister.getId(),
                TimeUtil.toDateFromInstant(contractRegister.getCreated()),
                TimeUtil.toDateFromInstant(contractRegister.getUpdated()),
                contractRegister.getName(),
                contractRegister.getNumber(),
                TimeUtil.toDateFromLocalDate(contractRegister.getIssueDate()),
                contractRegister.getCompanyFullName(),
                contractRegister.getCompanyId(),
                contractRegister.getDocumentType(),
                contractRegister.getIssuePlace(),
                contractRegister.getIssuer(),
                contractRegister.getIssuerCode(),
                contractRegister.getPlace(),
                TimeUtil.toDateFromLocalDate(contractRegister.getValidFromDate()),
                TimeUtil.toDateFromLocalDate(contractRegister.getValidToDate()),
                TimeUtil.toDateFromLocalDate(contractRegister.getCloseDate()),
                contractRegister.getComment()
        };
        return args;
    }
}
