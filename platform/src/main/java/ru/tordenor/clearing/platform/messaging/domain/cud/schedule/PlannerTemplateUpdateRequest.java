/*
 * Has the fields of PlannerTemplateNewRequest plus id, which picks the template task. Like that
 * payload it carries no clearing date, and Lombok supplies each accessor.
 */
package ru.tordenor.clearing.platform.messaging.domain.cud.schedule;

import java.io.Serializable;
import java.time.LocalTime;

import lombok.Getter;
import lombok.Setter;

/**
 * Payload of an UPDATE of a planner template task.
 */
@Getter
@Setter
public class PlannerTemplateUpdateRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String task;
    private LocalTime taskTime;
    private String section;
    private String sessionType;
    private String taskStatus;
    private Long companyId;
    private Long securityId;
}
