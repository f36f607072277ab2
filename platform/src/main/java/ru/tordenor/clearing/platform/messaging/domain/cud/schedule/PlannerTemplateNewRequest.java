/*
 * Gives a task name and a time of day but no date. Section, session type and status are strings,
 * and company and security are ids.
 */
package ru.tordenor.clearing.platform.messaging.domain.cud.schedule;

import java.io.Serializable;
import java.time.LocalTime;

import lombok.Getter;
import lombok.Setter;

/**
 * Payload of a NEW planner template task.
 */
@Getter
@Setter
public class PlannerTemplateNewRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private String task;
    private LocalTime taskTime;
    private String section;
    private String sessionType;
    private String taskStatus;
    private Long companyId;
    private Long securityId;
}
