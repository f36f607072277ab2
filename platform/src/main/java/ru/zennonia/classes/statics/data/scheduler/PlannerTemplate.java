/*
 * Holds one daily task template as mutable fields, with Lombok getters, setters and toString; it
 * has Planner's fields except clearingDate.
 */
package ru.zennonia.classes.statics.data.scheduler;

import java.time.LocalTime;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessObject;

/**
 * A template of a daily task (table PLANNER_TEMPLATE, Map_PlannerTemplate).
 */
@Getter
@Setter
@ToString(callSuper = true)
public class PlannerTemplate extends BusinessObject {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;

    private String task;
    /**
     * Holds only a time of day; the class stores no date.
     */
    private LocalTime taskTime;
    private String market;
    private String section;
    private String sessionType;
    private String taskStatus;
    /**
     * companyId and securityId are boxed Long values and may be null.
     */
    private Long companyId;
    private Long securityId;
}
