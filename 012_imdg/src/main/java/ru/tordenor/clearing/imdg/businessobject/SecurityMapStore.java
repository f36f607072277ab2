/*
 * Maps SECURITY table rows to Security objects and back for the map Map_Security, by supplying the
 * map name, table name and column list to TemplateMapStore. objectReader fills a Security from one
 * result row, and objectToField returns that object's values in the same twelve-column order that
 * getFields gives.
 */
package ru.tordenor.clearing.imdg.businessobject;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.security.Security;
import ru.tordenor.clearing.imdg.base.TemplateMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class SecurityMapStore extends TemplateMapStore<Security> {

    public SecurityMapStore(JdbcTemplate template) {
        super(template);
    }

    @Override
    public String getMapName() {
        return "Map_Security";
    }

    @Override
    public String getTableName() {
        return "SECURITY";
    }

    @Override
    public String[] getFields() {
        // There are twelve columns, and objectToField returns its values in exactly this order;
        // for example, index 4 is ISSUER_ID and holds the issuer id.
        return new String[] {"ID", "CREATED_AT", "UPDATED_AT", "INSTRUMENT_TYPE", "ISSUER_ID", "SHORT_NAME", "FULL_NAME", "SHORT_NAME_ENG", "FULL_NAME_ENG", "SECURITY_SYMBOL", "ISIN", "WORKFLOW_STATUS"};
    }

    @Override
    public Security objectReader(ResultSet rs) throws SQLException {
        Security e = new Security();
        // Long.class lets SQL NULL come back as null rather than 0, which matters for nullable
        // keys such as ISSUER_ID.
        e.setId(rs.getObject("ID", Long.class));
        e.setCreated(getInstantFromTimestamp(rs, "CREATED_AT"));
        e.setUpdated(getInstantFromTimestamp(rs, "UPDATED_AT"));
        e.setInstrumentType(rs.getObject("INSTRUMENT_TYPE", String.class));
        e.setIssuerId(rs.getObject("ISSUER_ID", Long.class));
        e.setShortName(rs.getObject("SHORT_NAME", String.class));
        e.setFullName(rs.getObject("FULL_NAME", String.class));
        e.setShortNameEng(rs.getObject("SHORT_NAME_ENG", String.class));
        e.setFullNameEng(rs.getObject("FULL_NAME_ENG", String.class));
        e.setSecuritySymbol(rs.getObject("SECURITY_SYMBOL", String.class));
        e.setIsin(rs.getObject("ISIN", String.class));
        e.setWorkflowStatus(rs.getObject("WORKFLOW_STATUS", String.class));
        return e;
    }

    @Override
    public Object[] objectToField(Security s) {
        // Only the two timestamps are converted through TimeUtil; the ids and text fields go out
        // unchanged.
        Object[] p = {
            s.getId(),
            TimeUtil.toDateFromInstant(s.getCreated()),
            TimeUtil.toDateFromInstant(s.getUpdated()),
            s.getInstrumentType(),
            s.getIssuerId(),
            s.getShortName(),
            s.getFullName(),
            s.getShortNameEng(),
            s.getFullNameEng(),
            s.getSecuritySymbol(),
            s.getIsin(),
            s.getWorkflowStatus()
        };
        return p;
    }
}
