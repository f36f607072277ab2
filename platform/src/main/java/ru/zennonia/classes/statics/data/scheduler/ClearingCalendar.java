/*
 * Holds one calendar day as mutable fields, with Lombok getters, setters and a toString that
 * includes the BusinessObject part.
 */
package ru.zennonia.classes.statics.data.scheduler;

import java.time.LocalDate;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessObject;

/**
 * A day of the clearing calendar (table CLEARING_CALENDAR, Map_ClearingCalendar).
 */
@Getter
@Setter
@ToString(callSuper = true)
public class ClearingCalendar extends BusinessObject {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;

    /**
     * A LocalDate carries no time of day and no zone.
     */
    private LocalDate clearingDate;
    private Long companyId;
    private String dayStatus;
}
