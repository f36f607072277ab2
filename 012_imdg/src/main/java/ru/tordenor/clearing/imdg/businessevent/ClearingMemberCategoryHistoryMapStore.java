/*
 * Writes each ClearingMemberCategoryHistory event as a 7-value row of
 * CLEARING_MEMBER_CATEGORY_HISTORY, storing the category value together with its company id.
 */
package ru.tordenor.clearing.imdg.businessevent;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.company.ClearingMemberCategory;
import ru.zennonia.classes.statics.data.company.ClearingMemberCategoryHistory;
import ru.tordenor.clearing.imdg.base.TemplateEventMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class ClearingMemberCategoryHistoryMapStore extends TemplateEventMapStore<ClearingMemberCategoryHistory> {

    public ClearingMemberCategoryHistoryMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_ClearingMemberCategoryHistory";
    }

    @Override
    public String getTableName() {
        return "CLEARING_MEMBER_CATEGORY_HISTORY";
    }

    @Override
    public String[] getFields() {
        // Seven columns, user id before event type; objectToField must return values in this same
        // order for the base length check to pass and the columns to line up.
        return new String[]{
                "ID", "EVENT_TIME", "EVENT_USER_ID", "EVENT_TYPE", "CLEARING_MEMBER_CATEGORY_ID",
                "COMPANY_ID", "CLEARING_MEMBER_CATEGORY"
        };
    }

    @Override
    public Object[] objectToField(ClearingMemberCategoryHistory historyLog) {
        // Only the event time is converted with TimeUtil; the three category values are passed as
        // their getters return them.
        ClearingMemberCategory object = historyLog.getObject();
        return new Object[]{
                historyLog.getId(), TimeUtil.toDateFromInstant(historyLog.getEventTime()),
                historyLog.getUserId(), historyLog.getEventType(), object.getId(),
                object.getCompanyId(), object.getClearingMemberCategory()
        };
    }
}
