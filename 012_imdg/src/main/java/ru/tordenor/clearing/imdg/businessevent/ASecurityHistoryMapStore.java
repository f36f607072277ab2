/*
 * Abstract base for history stores whose events carry a Security. Each event yields two rows: the
 * subtype row from objectToField and a fixed 17-value row for SECURITY_HISTORY. store fills both
 * row lists in a single pass over the map values, in the same order. It hands the subtype batch to
 * batchInsertUpdate before the security batch.
 */
package ru.tordenor.clearing.imdg.businessevent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;

import ru.zennonia.classes.objects.BusinessEvent;
import ru.zennonia.classes.statics.data.security.Security;
import ru.tordenor.clearing.imdg.base.TemplateEventMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

public abstract class ASecurityHistoryMapStore<STH extends BusinessEvent<? extends Security>> extends TemplateEventMapStore<STH> {

    /**
     * Expected length of every securityField row, read from getFieldsSecurity in the constructor;
     * with the default column list it is 17.
     */
    protected final int validateSecuritySize;

    public ASecurityHistoryMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
        validateSecuritySize = getFieldsSecurity().length;
    }

    public String[] getFieldsSecurity() {
        return new String[]{
                "ID", "EVENT_TIME", "EVENT_USER_ID", "EVENT_TYPE", "SECURITY_ID", "CREATED_AT", "UPDATED_AT",
                "INSTRUMENT_TYPE","ISSUER_ID", "SHORT_NAME", "FULL_NAME", "SHORT_NAME_ENG",
                "FULL_NAME_ENG", "SECURITY_SYMBOL", "ISIN", "WORKFLOW_STATUS", "UUID"
        };
    }

    /**
     * Field initializers run right after super(jdbcTemplate) returns, so this statement and
     * validateSecuritySize both come from getFieldsSecurity and move together if a subclass
     * overrides it.
     */
    private final String insertToSecurityStatement = makeInsertSql("SECURITY_HISTORY", getFieldsSecurity(), "id");

    /**
     * Values must follow getFieldsSecurity position by position, e.g. index 4 is the security id
     * and indexes 5 and 6 are its created and updated instants converted with TimeUtil.
     */
    protected Object[] securityField(STH historyLog) {
        Security object = historyLog.getObject();
        return new Object[]{
                historyLog.getId(), TimeUtil.toDateFromInstant(historyLog.getEventTime()),
                historyLog.getUserId(), historyLog.getEventType(), object.getId(),
                TimeUtil.toDateFromInstant(object.getCreated()), TimeUtil.toDateFromInstant(object.getUpdated()),
                object.getInstrumentType(),
                object.getIssuerId(), object.getShortName(), object.getFullName(),
                object.getShortNameEng(), object.getFullNameEng(), object.getSecuritySymbol(), object.getIsin(),
                object.getWorkflowStatus(), object.getUuid()
        };
    }

    @Override
    public void store(Map<Long, STH> map) {
        List<Object[]> tableArgs = new ArrayList<>();
        List<Object[]> securityArgs = new ArrayList<>();

        for (Map.Entry<Long, STH> entry : map.entrySet()) {
            var obj = entry.getValue();
            var args = objectToField(obj);
            // A length mismatch on either row throws before any batch call, so one malformed event
            // stops the whole map.
            if (args.length != validateSize)
                throw new IllegalArgumentException("objectToField return " + args.length + " arguments, but expected " + validateSize);
            tableArgs.add(args);
            var securityItemArgs = securityField(obj);
            if (securityItemArgs.length != validateSecuritySize)
                throw new IllegalArgumentException("securityField return " + securityItemArgs.length + " arguments, but expected " + validateSecuritySize);
            securityArgs.add(securityItemArgs);
        }
        // Map keys are ignored; an empty map still reaches both calls with empty lists.
        batchInsertUpdate(insertStatement, tableArgs);
        batchInsertUpdate(insertToSecurityStatement, securityArgs);
    }
}
