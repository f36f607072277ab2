/*
 * Records an operation between a sender id and an addressee id, with its type id, status and
 * clearing date, as mutable fields with Lombok getters, setters and toString.
 */
package ru.zennonia.classes.statics.data.payment;

import java.time.LocalDate;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessObject;

/**
 * An operation between a sender and an addressee (table OPERATION, Map_Operation).
 */
@Getter
@Setter
@ToString(callSuper = true)
public class Operation extends BusinessObject {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;

    private Long addresseeId;
    private Long senderId;
    private LocalDate clearingDate;
    private Long operationTypeId;
    private String operationStatus;
}
