/*
 * Holds one management-journal entry tying a company and a user, both by id, to a typed text with
 * its purpose, status and change flags. Lombok generates the accessors.
 */
package ru.zennonia.classes.statics.data.journal;

import java.time.Instant;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessObject;

/**
 * A line of the management journal (table MANAGEMENT_JOURNAL, Map_ManagementJournal).
 */
@Getter
@Setter
@ToString(callSuper = true)
public class ManagementJournal extends BusinessObject {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;

    private Long companyId;
    private Long userId;
    private String managementJournalType;
    private String managementJournalPurpose;
    private String managementJournalStatus;
    private String text;
    private String changeAccessSign;
    private String changeDataSign;
    /**
     * An Instant, a point on the UTC timeline, unlike the zone-less dates of the incoming-document
     * journal.
     */
    private Instant eventDate;
}
