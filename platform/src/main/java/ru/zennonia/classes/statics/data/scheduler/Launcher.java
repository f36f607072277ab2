/*
 * Holds one launch request as two mutable fields plus the BusinessObject part, with Lombok
 * getters, setters and toString.
 */
package ru.zennonia.classes.statics.data.scheduler;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessObject;

/**
 * A task launch request (table LAUNCHER, Map_Launcher).
 */
@Getter
@Setter
@ToString(callSuper = true)
public class Launcher extends BusinessObject {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;

    private Long senderId;
    /**
     * The task is plain text, and this class does not validate it.
     */
    private String task;
}
