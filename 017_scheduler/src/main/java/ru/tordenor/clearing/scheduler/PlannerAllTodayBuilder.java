/*
 * Builds a PlannerAllToday record from either a PlannerTemplate or a Planner, copying the task
 * fields and recording which kind of source it came from and that source's id. Callers get an
 * instance from builder(), call an append overload, then build(). Each append overwrites the
 * shared fields, except that the template overload leaves clearingDate untouched.
 */
package ru.tordenor.clearing.scheduler;

import java.time.LocalDate;
import java.time.LocalTime;

import ru.zennonia.classes.statics.data.scheduler.Planner;
import ru.zennonia.classes.statics.data.scheduler.PlannerAllToday;
import ru.zennonia.classes.statics.data.scheduler.PlannerTemplate;
import ru.tordenor.platform.enumeration.Parent;

public class PlannerAllTodayBuilder {
    /**
     * Holds the source record's id, which build() writes as the result's parentId rather than its
     * own id.
     */
    private Long id;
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
     * Holds the key of the Parent constant that names the source kind, Template or Planner.
     */
    private String parent;

    private PlannerAllTodayBuilder() {
    }

    public static PlannerAllTodayBuilder builder() {
        return new PlannerAllTodayBuilder();
    }

    /**
     * Templates carry no clearing date, so clearingDate stays null unless a Planner was appended
     * earlier on this builder.
     */
    public PlannerAllTodayBuilder append(PlannerTemplate plannerTemplate) {
        this.task = plannerTemplate.getTask();
        this.taskTime = plannerTemplate.getTaskTime();
        this.market = plannerTemplate.getMarket();
        this.taskStatus = plannerTemplate.getTaskStatus();
        this.section = plannerTemplate.getSection();
        this.sessionType = plannerTemplate.getSessionType();
        this.companyId = plannerTemplate.getCompanyId();
        this.securityId = plannerTemplate.getSecurityId();
        this.parent = Parent.Template.getKey();
        this.id = plannerTemplate.getId();
        return this;
    }

    public PlannerAllTodayBuilder append(Planner planner) {
        this.task = planner.getTask();
        this.taskTime = planner.getTaskTime();
        this.clearingDate = planner.getClearingDate();
        this.market = planner.getMarket();
        this.taskStatus = planner.getTaskStatus();
        this.section = planner.getSection();
        this.sessionType = planner.getSessionType();
        this.companyId = planner.getCompanyId();
        this.securityId = planner.getSecurityId();
        this.parent = Parent.Planner.getKey();
        this.id = planner.getId();
        return this;
    }

    /**
     * Each call makes a new PlannerAllToday from the current fields; if nothing was appended,
     * every field is null.
     */
    public PlannerAllToday build() {
        PlannerAllToday res = new PlannerAllToday();
        res.setTask(this.task);
        res.setTaskTime(this.taskTime);
        res.setClearingDate(this.clearingDate);
        res.setMarket(this.market);
        res.setTaskStatus(this.taskStatus);
        res.setSection(this.section);
        res.setSessionType(this.sessionType);
        res.setCompanyId(this.companyId);
        res.setSecurityId(this.securityId);
        res.setParent(this.parent);
        res.setParentId(this.id);

        return res;
    }

}
