/*
 * Holds the JSON body for changing a planner template entry and converts it into a
 * PlannerTemplateUpdateRequest. It carries the template creation fields plus an id naming the
 * record to change, and it implements WithId alongside IAction. The id is hidden from the Swagger
 * model, so the API docs do not list it, yet @JsonProperty still lets Jackson bind it when
 * present. getActionType reports UPDATE, and toRequest copies all eight fields, id included, onto
 * a new request.
 */
package ru.tordenor.clearing.backendapi.controller.request.cud.schedule;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import io.swagger.annotations.ApiModelProperty;

import java.time.LocalTime;

import ru.tordenor.clearing.backendapi.domain.actions.IAction;
import ru.tordenor.clearing.platform.messaging.domain.ActionType;
import ru.tordenor.clearing.platform.messaging.domain.cud.schedule.PlannerTemplateUpdateRequest;
import ru.tordenor.clearing.platform.messaging.domain.json.deserialize.LocalTimeDeserializer;
import ru.tordenor.clearing.platform.messaging.domain.json.serialize.LocalTimeSerializer;
import ru.tordenor.platform.classes.base.interfaces.WithId;

public class PlannerTemplateUpdateAction implements IAction<PlannerTemplateUpdateRequest>, WithId {
    /**
     * If nothing sets id before toRequest is called, the request carries a null id. Nothing in
     * this class rejects that.
     */
    @ApiModelProperty(hidden= true)
    @JsonProperty
    public Long id;

    @ApiModelProperty(value = "Идентификатор задачи", example = "ADBC")
    @JsonProperty
    public String task;

    /**
     * Swagger shows taskTime as a string such as 16:30:00. Parsing and writing are done by the
     * LocalTime converters from the messaging package.
     */
    @ApiModelProperty(value = "Время задачи", dataType = "java.lang.String", example = "16:30:00")
    @JsonSerialize(using = LocalTimeSerializer.class)
    @JsonDeserialize(using = LocalTimeDeserializer.class)
    @JsonProperty
    public LocalTime taskTime;

    @ApiModelProperty(value = "Секция", example = "ABCD")
    @JsonProperty
    public String section;

    @ApiModelProperty(value = "Тип клиринговой сессии", example = "ABCD")
    @JsonProperty
    public String sessionType;

    @ApiModelProperty(value = "Статус", example = "ACTV")
    @JsonProperty
    public String taskStatus;

    @ApiModelProperty(value = "Компания", example = "123")
    @JsonProperty
    public Long companyId;

    @ApiModelProperty(value = "Инструмент", example = "123")
    @JsonProperty
    public Long securityId;

    @Override
    public PlannerTemplateUpdateRequest toRequest() {
        // Each call builds a new request, so one action can produce several independent request
        // objects.
        PlannerTemplateUpdateRequest r = new PlannerTemplateUpdateRequest();

        // Every value, including a null one, is copied as is. For example, id 7 with taskStatus
        // ACTV gives a request with id 7 and status ACTV.
        r.setId(this.id);
        r.setTask(this.task);
        r.setTaskTime(this.taskTime);
        r.setSection(this.section);
        r.setSessionType(this.sessionType);
        r.setTaskStatus(this.taskStatus);
        r.setCompanyId(this.companyId);
        r.setSecurityId(this.securityId);

        return r;
    }

    /**
     * UPDATE here, against NEW in the creation action, is the only thing besides the id that tells
     * the two template actions apart downstream.
     */
    @ApiModelProperty(hidden= true)
    @Override
    public ActionType getActionType() {
        return ActionType.UPDATE;
    }

    /**
     * getId and setId give code a way to set the target record's id after the body has been bound.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTask() {
        return task;
    }

    public void setTask(String task) {
        this.task = task;
    }

    public LocalTime getTaskTime() {
        return taskTime;
    }

    public void setTaskTime(LocalTime taskTime) {
        this.taskTime = taskTime;
    }

    public String getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(String taskStatus) {
        this.taskStatus = taskStatus;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    public Long getSecurityId() {
        return securityId;
    }

    public void setSecurityId(Long securityId) {
        this.securityId = securityId;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getSessionType() {
        return sessionType;
    }

    public void setSessionType(String sessionType) {
        this.sessionType = sessionType;
    }
}
