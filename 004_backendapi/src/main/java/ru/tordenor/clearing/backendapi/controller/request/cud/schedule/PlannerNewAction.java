/*
 * Holds the JSON body for creating one dated planner task and converts it into a PlannerNewRequest
 * for the messaging layer. Jackson fills the fields from the body, using the messaging package's
 * own converters for the time and the date, and the Swagger annotations describe the same fields
 * for the API docs. A caller reads getActionType, which is always NEW, and calls toRequest, which
 * copies all eight fields onto a fresh request. No field is checked here, so any property missing
 * from the body reaches the request as null.
 */
package ru.tordenor.clearing.backendapi.controller.request.cud.schedule;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import io.swagger.annotations.ApiModelProperty;

import java.time.LocalDate;
import java.time.LocalTime;

import ru.tordenor.clearing.backendapi.domain.actions.IAction;
import ru.tordenor.clearing.platform.messaging.domain.ActionType;
import ru.tordenor.clearing.platform.messaging.domain.cud.schedule.PlannerNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.json.deserialize.LocalDateDeserializer;
import ru.tordenor.clearing.platform.messaging.domain.json.deserialize.LocalTimeDeserializer;
import ru.tordenor.clearing.platform.messaging.domain.json.serialize.LocalDateSerializer;
import ru.tordenor.clearing.platform.messaging.domain.json.serialize.LocalTimeSerializer;

public class PlannerNewAction implements IAction<PlannerNewRequest> {

    @ApiModelProperty(value = "Идентификатор задачи", example = "ABCD")
    @JsonProperty
    private String task;

    /**
     * dataType makes Swagger document the LocalTime as a plain string such as 16:30:00 instead of
     * an object. The text form actually accepted and written is set by LocalTimeSerializer and
     * LocalTimeDeserializer.
     */
    @ApiModelProperty(value = "Время", dataType = "java.lang.String", example = "16:30:00")
    @JsonSerialize(using = LocalTimeSerializer.class)
    @JsonDeserialize(using = LocalTimeDeserializer.class)
    @JsonProperty
    public LocalTime taskTime;

    /**
     * The clearing date is what separates this action from the template actions, which carry only
     * a time of day.
     */
    @ApiModelProperty(value = "Дата", example = "2022-12-25")
    @JsonSerialize(using = LocalDateSerializer.class)
    @JsonDeserialize(using = LocalDateDeserializer.class)
    @JsonProperty
    public LocalDate clearingDate;

    @ApiModelProperty(value = "Секция", example = "ABCD")
    @JsonProperty
    public String section;

    @ApiModelProperty(value = "Тип клиринговой сессии", example = "ABCD")
    @JsonProperty
    public String sessionType;

    @ApiModelProperty(value = "Статус", example = "ABCD")
    @JsonProperty
    public String taskStatus;

    /**
     * Boxed Long rather than long, so an absent companyId stays null instead of turning into 0,
     * and toRequest passes that null on.
     */
    @ApiModelProperty(value = "Компания", example = "1000")
    @JsonProperty
    public Long companyId;

    @ApiModelProperty(value = "Инструмент", example = "1000")
    @JsonProperty
    public Long securityId;

    @Override
    public PlannerNewRequest toRequest() {
        // A new request is built on every call, so repeated calls give separate objects. The
        // values inside are shared by reference, which for the immutable LocalDate and LocalTime
        // cannot leak changes.
        PlannerNewRequest r = new PlannerNewRequest();

        // Each field is copied one to one with no conversion or check. For example, companyId
        // 1000, securityId 1000 and taskTime 16:30 give a request with exactly those values, and a
        // null field stays null.
        r.setTask(this.task);
        r.setTaskTime(this.taskTime);
        r.setClearingDate(this.clearingDate);
        r.setSection(this.section);
        r.setSessionType(this.sessionType);
        r.setTaskStatus(this.taskStatus);
        r.setCompanyId(this.companyId);
        r.setSecurityId(this.securityId);

        return r;
    }

    /**
     * hidden=true keeps actionType out of the Swagger model, because its value is fixed by the
     * class rather than supplied in the body.
     */
    @ApiModelProperty(hidden=true)
    @Override
    public ActionType getActionType() {
        return ActionType.NEW;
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

    public LocalDate getClearingDate() {
        return clearingDate;
    }

    public void setClearingDate(LocalDate clearingDate) {
        this.clearingDate = clearingDate;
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

    public Long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    public String getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(String taskStatus) {
        this.taskStatus = taskStatus;
    }

    public Long getSecurityId() {
        return securityId;
    }

    public void setSecurityId(Long securityId) {
        this.securityId = securityId;
    }
}
