/*
 * Holds the JSON body for creating a planner template entry and converts it into a
 * PlannerTemplateNewRequest. It has the same fields as the dated task action except the clearing
 * date, so it describes a task only by time of day, section, session type, status, company and
 * security. Jackson binds the public fields, using the messaging package's LocalTime converters
 * for taskTime. getActionType reports NEW, and toRequest copies the seven fields onto a new
 * request without validating any of them.
 */
package ru.tordenor.clearing.backendapi.controller.request.cud.schedule;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import io.swagger.annotations.ApiModelProperty;

import java.time.LocalTime;

import ru.tordenor.clearing.backendapi.domain.actions.IAction;
import ru.tordenor.clearing.platform.messaging.domain.ActionType;
import ru.tordenor.clearing.platform.messaging.domain.cud.schedule.PlannerTemplateNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.json.deserialize.LocalTimeDeserializer;
import ru.tordenor.clearing.platform.messaging.domain.json.serialize.LocalTimeSerializer;

public class PlannerTemplateNewAction implements IAction<PlannerTemplateNewRequest> {
    @ApiModelProperty(value = "Идентификатор задачи", example = "ADBC")
    @JsonProperty
    public String task;

    /**
     * dataType documents taskTime in Swagger as a string like 16:30:00. The real wire format comes
     * from the LocalTime serializer and deserializer named below.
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

    /**
     * Boxed Long, so a missing company stays null rather than 0 and reaches the request that way.
     */
    @ApiModelProperty(value = "Компания", example = "123")
    @JsonProperty
    public Long companyId;

    @ApiModelProperty(value = "Инструмент", example = "123")
    @JsonProperty
    public Long securityId;

    @Override
    public PlannerTemplateNewRequest toRequest() {
        // A fresh request object is created per call. The LocalTime and String values are shared
        // with this action, and both types are immutable.
        PlannerTemplateNewRequest r = new PlannerTemplateNewRequest();

        // A straight field-for-field copy. For example, taskStatus ACTV, companyId 123 and
        // securityId 123 arrive in the request unchanged, and nulls are not replaced with
        // defaults.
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
     * Hidden from Swagger because the action type is fixed at NEW by the class and is not a body
     * field.
     */
    @ApiModelProperty(hidden= true)
    @Override
    public ActionType getActionType() {
        return ActionType.NEW;
    }

    /**
     * The accessors read and write the same public fields that Jackson binds, so a value set
     * either way is what toRequest copies.
     */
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
