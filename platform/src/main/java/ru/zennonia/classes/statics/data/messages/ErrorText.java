/*
 * Stores an error text tied to an error code id, a user id and a clearing date, with
 * Lombok-generated accessors and toString and no validation.
 */
package ru.zennonia.classes.statics.data.messages;

import java.time.LocalDate;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessObject;

/**
 * The text of an error (table ERROR_TEXT, Map_ErrorText).
 */
@Getter
@Setter
@ToString(callSuper = true)
public class ErrorText extends BusinessObject {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;

    private Long errorCodeId;
    private String text;
    private Long userId;
    private LocalDate clearingDate;
}
