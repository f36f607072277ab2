/*
 * Loads EquitySecurity rows from EQUITY_SECURITY for the map Map_EquitySecurity and writes them
 * back. objectReader reads the three own columns, then calls fillBySecurity from ASecurityMapStore
 * with the row's SECURITY_ID. objectToField writes back only ID, SECURITY_ID and SHARE_TYPE.
 */
package ru.tordenor.clearing.imdg.businessobject;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.instrument.issue.EquitySecurity;

@Component
public class EquitySecurityMapStore extends ASecurityMapStore<EquitySecurity> {

    public EquitySecurityMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_EquitySecurity";
    }

    @Override
    public String getTableName() {
        return "EQUITY_SECURITY";
    }

    @Override
    public String[] getFields() {
        return new String[]{"ID",
                "SECURITY_ID",
                "SHARE_TYPE"
        };
    }

    @Override
    protected EquitySecurity objectReader(ResultSet resultSet) throws SQLException {

        EquitySecurity object = new EquitySecurity();

                object.setId(resultSet.getObject("ID", Long.class));
                object.setSecurityId(resultSet.getObject("SECURITY_ID", Long.class));
                object.setShareType(resultSet.getObject("SHARE_TYPE", String.class));

        // This call has to come after setSecurityId, because the id it receives is read back from
        // the object.
        fillBySecurity(object, object.getSecurityId());

        return object;
    }

    @Override
    protected Object[] objectToField(EquitySecurity equity) {
        // Only the three own columns are returned, in getFields order. Values added by
        // fillBySecurity are not part of this array.
        Object[] args = new Object[]{
                equity.getId(),
                equity.getSecurityId(),
                equity.getShareType()
        };

        return args;
    }
}
