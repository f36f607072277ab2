/*
 * Persists relation history events into RELATION_HISTORY for the cache map Map_RelationHistory.
 * objectToField flattens each event and its Relation snapshot into a row array whose positions
 * line up with the column names from getFields.
 */
package ru.tordenor.clearing.imdg.businessevent;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.company.relation.Relation;
import ru.zennonia.classes.statics.data.company.relation.RelationHistory;
import ru.tordenor.clearing.imdg.base.TemplateEventMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class RelationHistoryMapStore extends TemplateEventMapStore<RelationHistory> {

    public RelationHistoryMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_RelationHistory";
    }

    @Override
    public String getTableName() {
        return "RELATION_HISTORY";
    }

    @Override
    public String[] getFields() {
        // Here EVENT_TYPE comes before EVENT_USER_ID, the reverse of the other history stores;
        // objectToField keeps the same swap, and the two lists must stay paired.
        return new String[]{"ID", "EVENT_TIME", "EVENT_TYPE", "EVENT_USER_ID", "RELATION_ID",
                "CREATED_AT", "UPDATED_AT", "CONSUMER_ID","SUPPLIER_ID", "SERVICE_STATUS", "SERVICE", "SERVICE_PRODUCT",
                "COMMENT"};
    }

    @Override
    public Object[] objectToField(RelationHistory updateLog) {
        Relation object = updateLog.getObject();
        // getEventType sits third and getUserId fourth to match the column list above; only the
        // time values pass through TimeUtil.
        Object[] args = new Object[]{updateLog.getId(), TimeUtil.toDateFromInstant(updateLog.getEventTime()), updateLog.getEventType(),
                updateLog.getUserId(), object.getId(), TimeUtil.toDateFromInstant(object.getCreated()),
                TimeUtil.toDateFromInstant(object.getUpdated()), object.getConsumerId(), object.getSupplierId(), object.getServiceStatus(),
                object.getService(), object.getServiceProduct(), object.getComment()};
        return args;
    }
}
