/*
 * Persists profile document history events into PROFILE_DOCUMENT_HISTORY for the cache map
 * Map_ProfileDocumentHistory. objectToField flattens each event's envelope and its ProfileDocument
 * snapshot into a row array aligned with the getFields column list.
 */
package ru.tordenor.clearing.imdg.businessevent;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.profile.ProfileDocument;
import ru.zennonia.classes.statics.data.profile.ProfileDocumentHistory;
import ru.tordenor.clearing.imdg.base.TemplateEventMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class ProfileDocumentHistoryMapStore extends TemplateEventMapStore<ProfileDocumentHistory> {

    public ProfileDocumentHistoryMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_ProfileDocumentHistory";
    }

    @Override
    public String getTableName() {
        return "PROFILE_DOCUMENT_HISTORY";
    }

    @Override
    public String[] getFields() {
        // The envelope columns are written in upper case and the document columns in lower case,
        // as they stand. There are no created or updated columns, and the 17 names must stay in
        // the same order as the values in objectToField.
        return new String[]{"ID", "EVENT_TIME", "EVENT_USER_ID", "EVENT_TYPE", "profile_document_id",
                "company_id", "document_type", "issue_date", "issue_place", "issuer",
                "issuer_code", "name", "number", "place", "valid_from_date",
                "valid_to_date", "link"};
    }

    @Override
    public Object[] objectToField(ProfileDocumentHistory historyLog) {
        ProfileDocument object = historyLog.getObject();
        // Three LocalDate fields, the issue date and the two validity bounds, go through
        // toDateFromLocalDate; only the event time is an Instant.
        Object[] args = new Object[]{historyLog.getId(), TimeUtil.toDateFromInstant(historyLog.getEventTime()),
                historyLog.getUserId(), historyLog.getEventType(), object.getId(),
                object.getCompanyId(), object.getDocumentType(), TimeUtil.toDateFromLocalDate(object.getIssueDate()),
                object.getIssuePlace(), object.getIssuer(), object.getIssuerCode(),
                object.getName(), object.getNumber(), object.getPlace(), TimeUtil.toDateFromLocalDate(object.getValidFromDate()),
                TimeUtil.toDateFromLocalDate(object.getValidToDate()), object.getLink()};
        return args;
    }
}
