/*
 * Maps ManagementJournal entries to and from the MANAGEMENT_JOURNAL table for the map
 * Map_ManagementJournal through the TemplateMapStore hooks. Its column list is written in lower
 * case and in its own order, with id first and the event, update and creation times last, and
 * objectToField follows that same order. objectReader looks columns up by upper-case label
 * instead, which JDBC allows because it matches column labels in getters without regard to case.
 */
package ru.tordenor.clearing.imdg.businessobject;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.journal.ManagementJournal;
import ru.tordenor.clearing.imdg.base.TemplateMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class ManagementJournalMapStore extends TemplateMapStore<ManagementJournal> {

    public ManagementJournalMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_ManagementJournal";
    }

    @Override
    public String getTableName() {
        return "MANAGEMENT_JOURNAL";
    }

    @Override
    public String[] getFields() {
        // The timestamps sit at the end here (event_date, updated_at, created_at), unlike the
        // other stores, where CREATED_AT and UPDATED_AT directly follow ID; objectToField lists
        // its values in this same order.
        return new String[]{
                "id",
                "company_id",
                "user_id",
                "management_journal_type",
                "management_journal_purpose",
                "management_journal_status",
                "text",
                "change_access_sign",
                "change_data_sign",
                "event_date",
                "updated_at",
                "created_at"
        };
    }

    @Override
    public ManagementJournal objectReader(ResultSet resultSet) throws SQLException {
        ManagementJournal object = new ManagementJournal();

        // Read fields --------------------------------------------------------------------------------------------------------------------------

        object.setId(resultSet.getObject("ID", Long.class));
        object.setCreated(getInstantFromTimestamp(resultSet, "CREATED_AT"));
        object.setUpdated(getInstantFromTimestamp(resultSet, "UPDATED_AT"));
        object.setCompanyId(resultSet.getObject("COMPANY_ID", Long.class));
        object.setUserId(resultSet.getObject("USER_ID", Long.class));
        object.setManagementJournalType(resultSet.getObject("MANAGEMENT_JOURNAL_TYPE", String.class));
        object.setManagementJournalPurpose(resultSet.getObject("MANAGEMENT_JOURNAL_PURPOSE", String.class));
        object.setManagementJournalStatus(resultSet.getObject("MANAGEMENT_JOURNAL_STATUS", String.class));
        object.setText(resultSet.getObject("TEXT", String.class));
        object.setChangeAccessSign(resultSet.getObject("CHANGE_ACCESS_SIGN", String.class));
        object.setChangeDataSign(resultSet.getObject("CHANGE_DATA_SIGN", String.class));
        // EVENT_DATE is a full timestamp, read with the same instant helper as the created and
        // updated times and written back with toDateFromInstant.
        object.setEventDate(getInstantFromTimestamp(resultSet, "EVENT_DATE"));

        return object;
    }

    @Override
    public Object[] objectToField(ManagementJournal object) {

        // Twelve values in getFields order. Created comes last and updated second to last, the
        // reverse of the reader's order, which makes no difference to reading by label.
        Object[] args = new Object[]{
                object.getId(),
                object.getCompanyId(),
                object.getUserId(),
                object.getManagementJournalType(),
                object.getManagementJournalPurpose(),
                object.getManagementJournalStatus(),
                object.getText(),
                object.getChangeAccessSign(),
                object.getChangeDataSign(),
                TimeUtil.toDateFromInstant(object.getEventDate()),
                TimeUtil.toDateFromInstant(object.getUpdated()),
                TimeUtil.toDateFromInstant(object.getCreated())
        };

        return args;
    }

}
