/*
 * Maps Security history entries to rows of the SECURITY_HISTORY table for the generic event store
 * in TemplateEventMapStore. The subclass supplies four things: a map name, the table name, the
 * ordered column list and a converter from one history entry to an array of column values. Each
 * row holds the entry's own event data (id, time, type, user), followed by a snapshot of the
 * Security it describes.
 */
package ru.tordenor.clearing.imdg.businessevent;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.security.Security;
import ru.zennonia.classes.statics.data.security.SecurityHistory;
import ru.tordenor.clearing.imdg.base.TemplateEventMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class SecurityHistoryMapStore extends TemplateEventMapStore<SecurityHistory> {

    public SecurityHistoryMapStore(JdbcTemplate template) {
        super(template);
    }

    @Override
    public String getMapName() {
        return "Map_SecurityHistory";
    }

    @Override
    public String getTableName() {
        return "SECURITY_HISTORY";
    }

    @Override
    public String[] getFields() {
        // A new array is built on each call, so a caller that changes it does not affect later
        // calls. Here EVENT_TYPE comes before EVENT_USER_ID, unlike some sibling stores.
        return new String[] {
                "ID",
                "EVENT_TIME",
                "EVENT_TYPE",
                "EVENT_USER_ID",
                "SECURITY_ID",
                "CREATED_AT",
                "UPDATED_AT",
                "INSTRUMENT_TYPE",
                "ISSUER_ID",
                "SHORT_NAME",
                "FULL_NAME",
                "SHORT_NAME_ENG",
                "FULL_NAME_ENG",
                "SECURITY_SYMBOL",
                "ISIN",
                "WORKFLOW_STATUS"
        };
    }

    @Override
    public Object[] objectToField(SecurityHistory updateLog) {
        Security object = updateLog.getObject();
        // Sixteen values, each matching the column at the same index in getFields; the three
        // timestamps pass through TimeUtil.toDateFromInstant.
        Object[] args = new Object[]{
                updateLog.getId(),
                TimeUtil.toDateFromInstant(updateLog.getEventTime()),
                updateLog.getEventType(),
                updateLog.getUserId(),
                object.getId(),
                TimeUtil.toDateFromInstant(object.getCreated()),
                TimeUtil.toDateFromInstant(object.getUpdated()),
                object.getInstrumentType(),
                object.getIssuerId(),
                object.getShortName(),
                object.getFullName(),
                object.getShortNameEng(),
                object.getFullNameEng(),
                object.getSecuritySymbol(),
                object.getIsin(),
                object.getWorkflowStatus()
        };

        return args;
    }
}
