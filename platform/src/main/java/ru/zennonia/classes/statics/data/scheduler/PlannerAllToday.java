/*
 * Holds one task for the current day as mutable fields, with Lombok getters, setters and a
 * toString that includes the BusinessObject part; its fields match Planner's, plus parent and
 * parentId.
 */
package ru.zennonia.classes.statics.data.scheduler;

import java.time.LocalDate;
import java.time.LocalTime;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessObject;

/**
 * A task planned for today (table PLANNER_ALL_TODAY, Map_PlannerAllToday).
 */
@Getter
@Setter
@ToString(callSuper = true)
public class PlannerAllToday extends BusinessObject {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;

    private String task;
    private LocalTime taskTime;
    private LocalDate clearingDate;
    private String market;
    private String section;
    private String sessionType;
    private String taskStatus;
    private Long companyId;
    private Long securityId;
    /**
     * parent is text and parentId is a boxed Long; either may be null.
     */
    private String parent;
    private Long parentId;
}
