/*
 * Holds one session (clearing date, status, type, section and workflow status, plus company,
 * security and user ids) as mutable fields with Lombok accessors and no checks.
 */
package ru.zennonia.classes.statics.data.misc;

import java.time.LocalDate;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessObject;

/**
 * A clearing session (table SESSION, Map_Session).
 */
@Getter
@Setter
@ToString(callSuper = true)
public class Session extends BusinessObject {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;

    private LocalDate clearingDate;
    /**
     * Session status and workflow status are separate strings, so either can change without the
     * other.
     */
    private String sessionStatus;
    private Long companyId;
    private Long securityId;
    private Long userId;
    private String section;
    private String sessionType;
    private String workflowStatus;
}
