/*
 * Places a named task at a time of day on one clearing date, with section, session type and
 * status, and with company and security ids. PlannerTemplateNewRequest has the same fields without
 * clearingDate.
 */
package ru.tordenor.clearing.platform.messaging.domain.cud.schedule;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalTime;

import lombok.Getter;
import lombok.Setter;

/**
 * Payload of a NEW planned task of a clearing date.
 */
@Getter
@Setter
public class PlannerNewRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private LocalDate clearingDate;
    private String task;
    private LocalTime taskTime;
    private String section;
    private String sessionType;
    private String taskStatus;
    private Long companyId;
    private Long securityId;
}
