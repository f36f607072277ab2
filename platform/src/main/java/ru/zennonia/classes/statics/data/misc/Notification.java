/*
 * Records a notification between a sender id and an addressee id about an object given by its type
 * and id, with status, priority, comment and clearing date. Lombok generates the accessors and
 * toString, and nothing checks the fields.
 */
package ru.zennonia.classes.statics.data.misc;

import java.time.LocalDate;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessObject;

/**
 * A notification from a sender to an addressee (table NOTIFICATION, Map_Notification).
 */
@Getter
@Setter
@ToString(callSuper = true)
public class Notification extends BusinessObject {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;

    private LocalDate clearingDate;
    private Long senderId;
    private Long addresseeId;
    private String objectType;
    private Long objectId;
    private String notificationStatus;
    private String comment;
    private String priority;
}
