/*
 * Binds PROFILE_DOCUMENT to Map_ProfileDocument as a Spring component, giving TemplateMapStore the
 * table name, the column list and converters in both directions. objectReader builds a
 * ProfileDocument from one row and turns the three date columns into LocalDate. objectToField
 * returns the values in exactly the order of getFields, and the two lists must stay aligned
 * position by position: slot 3 is issue_date, slot 10 is valid_from_date and slot 11 is
 * valid_to_date, and each of these is converted back with TimeUtil.
 */
package ru.tordenor.clearing.imdg.object;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.profile.ProfileDocument;
import ru.tordenor.clearing.imdg.base.TemplateMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class ProfileDocumentMapStore  extends TemplateMapStore<ProfileDocument> {
    public ProfileDocumentMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_ProfileDocument";
    }

    @Override
    public String getTableName() {
        return "PROFILE_DOCUMENT";
    }

    @Override
    public String[] getFields() {
        // The names mix lower case with an upper-case LINK. JDBC treats column names in ResultSet
        // getters without regard to case, so the reads below match either way.
        return new String[]{"id", "company_id", "document_type", "issue_date", "issue_place", "issuer", "issuer_code", "name",
                            "number", "place", "valid_from_date", "valid_to_date", "LINK"};
    }

    @Override
    protected ProfileDocument objectReader(ResultSet resultSet) throws SQLException {
        ProfileDocument object = new ProfileDocument();
        object.setId(resultSet.getObject("id", Long.class));
        object.setCompanyId(resultSet.getObject("company_id", Long.class));
        object.setDocumentType(resultSet.getObject("document_type", String.class));
        object.setIssueDate(getLocalDateFromSqlDate(resultSet, "issue_date"));
        object.setIssuePlace(resultSet.getObject("issue_place", String.class));
        object.setIssuer(resultSet.getObject("issuer", String.class));
        object.setIssuerCode(resultSet.getObject("issuer_code", String.class));
        object.setName(resultSet.getObject("name", String.class));
        object.setNumber(resultSet.getObject("number", String.class));
        object.setPlace(resultSet.getObject("place", String.class));
        object.setValidFromDate(getLocalDateFromSqlDate(resultSet, "valid_from_date"));
        object.setValidToDate(getLocalDateFromSqlDate(resultSet, "valid_to_date"));
        object.setLink(resultSet.getObject("LINK", String.class));
        return object;
    }

    @Override
    protected Object[] objectToField(ProfileDocument object) {
        // Holds thirteen values in getFields order. The three LocalDate values go through
        // TimeUtil.toDateFromLocalDate and the rest pass through unchanged.
        Object[] args = {object.getId(), object.getCompanyId(), object.getDocumentType(),
                TimeUtil.toDateFromLocalDate(object.getIssueDate()), object.getIssuePlace(),
                object.getIssuer(), object.getIssuerCode(), object.getName(), object.getNumber(),
                object.getPlace(), TimeUtil.toDateFromLocalDate(object.getValidFromDate()),
                TimeUtil.toDateFromLocalDate(object.getValidToDate()), object.getLink()};
        return args;
    }
}
