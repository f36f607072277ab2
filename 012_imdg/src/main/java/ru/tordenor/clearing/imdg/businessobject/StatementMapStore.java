/*
 * Maps STATEMENT rows to Statement objects and back for the map Map_Statement, which at 21 columns
 * is the widest store here. Unlike the other stores shown, it overrides loadAllKeys to call the
 * inherited key helper on the clearing date column instead of using the default loading.
 * objectReader and objectToField handle two dates as LocalDate, two timestamps as Instant and a
 * BigDecimal amount, and both follow the column order of getFields.
 */
package ru.tordenor.clearing.imdg.businessobject;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.statement.Statement;
import ru.tordenor.clearing.imdg.base.TemplateMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class StatementMapStore extends TemplateMapStore<Statement> {

    public StatementMapStore(JdbcTemplate template) {
        super(template);
    }

    @Override
    public String getMapName() {
        return "Map_Statement";
    }

    @Override
    public String getTableName() {
        return "STATEMENT";
    }

    @Override
    public String[] getFields() {
        // Order matters: objectToField returns values in this same order, with SETTLEMENT_DATE at
        // index 10, CREATED_AT at 18 and CLEARING_DATE last at index 20.
        return new String[] {"ID", "ADDRESSEE_ID", "SENDER_ID", "STATEMENT_TYPE", "SECURITY_ID", "CONTRACT", "COMMENT", "ACCOUNT_ID", "ACCOUNT", "IN_OUT_DIRECTION", "SETTLEMENT_DATE", "AMOUNT", "OPERATION_STATUS", "ERROR_CODE_ID", "ERROR_TEXT_ID", "IN_S_DF_ID", "OUT_S_DF_ID", "IN_OUT_S_DF_TYPE", "CREATED_AT", "UPDATED_AT", "CLEARING_DATE"};
    }

    @Override
    public Iterable<Long> loadAllKeys() {
        // The column name is passed in lowercase, unlike the uppercase names in getFields, and
        // false is passed as the helper's second argument; the base class decides how both are
        // handled.
        return defaultLoadAllKeysOnTodayByField("clearing_date", false);
    }

    @Override
    public Statement objectReader(ResultSet rs) throws SQLException {
        Statement e = new Statement();
        e.setId(rs.getObject("ID", Long.class));
        e.setAddresseeId(rs.getObject("ADDRESSEE_ID", Long.class));
        e.setSenderId(rs.getObject("SENDER_ID", Long.class));
        e.setStatementType(rs.getObject("STATEMENT_TYPE", String.class));
        e.setSecurityId(rs.getObject("SECURITY_ID", Long.class));
        e.setContract(rs.getObject("CONTRACT", String.class));
        e.setComment(rs.getObject("COMMENT", String.class));
        e.setAccountId(rs.getObject("ACCOUNT_ID", Long.class));
        e.setAccount(rs.getObject("ACCOUNT", String.class));
        e.setInOutDirection(rs.getObject("IN_OUT_DIRECTION", String.class));
        // SETTLEMENT_DATE and CLEARING_DATE are plain dates and go through the LocalDate helper,
        // while CREATED_AT and UPDATED_AT are read as Instant.
        e.setSettlementDate(getLocalDateFromSqlDate(rs, "SETTLEMENT_DATE"));
        // Reading AMOUNT as BigDecimal keeps its exact decimal value and scale, and gives null for
        // an SQL NULL.
        e.setAmount(rs.getObject("AMOUNT", BigDecimal.class));
        e.setOperationStatus(rs.getObject("OPERATION_STATUS", String.class));
        e.setErrorCodeId(rs.getObject("ERROR_CODE_ID", Long.class));
        e.setErrorTextId(rs.getObject("ERROR_TEXT_ID", Long.class));
        e.setInSDfId(rs.getObject("IN_S_DF_ID", Long.class));
        e.setOutSDfId(rs.getObject("OUT_S_DF_ID", Long.class));
        e.setInOutSDfType(rs.getObject("IN_OUT_S_DF_TYPE", String.class));
        e.setCreated(getInstantFromTimestamp(rs, "CREATED_AT"));
        e.setUpdated(getInstantFromTimestamp(rs, "UPDATED_AT"));
        e.setClearingDate(getLocalDateFromSqlDate(rs, "CLEARING_DATE"));
        return e;
    }

    @Override
    public Object[] objectToField(Statement s) {
        // The two LocalDate fields use toDateFromLocalDate and the two Instant fields use
        // toDateFromInstant, mirroring the split in objectReader.
        Object[] p = {
            s.getId(),
            s.getAddresseeId(),
            s.getSenderId(),
            s.getStatementType(),
            s.getSecurityId(),
            s.getContract(),
            s.getComment(),
            s.getAccountId(),
            s.getAccount(),
            s.getInOutDirection(),
            TimeUtil.toDateFromLocalDate(s.getSettlementDate()),
            s.getAmount(),
            s.getOperationStatus(),
            s.getErrorCodeId(),
            s.getErrorTextId(),
            s.getInSDfId(),
            s.getOutSDfId(),
            s.getInOutSDfType(),
            TimeUtil.toDateFromInstant(s.getCreated()),
            TimeUtil.toDateFromInstant(s.getUpdated()),
            TimeUtil.toDateFromLocalDate(s.getClearingDate())
        };
        return p;
    }
}
