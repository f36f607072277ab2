/*
 * Holds the JSON body for changing one dated planner task and converts it into a
 * PlannerUpdateRequest. It has every field of the dated creation action plus an id for the record
 * to change, and it implements WithId as well as IAction. Jackson binds the fields, using the
 * messaging package's converters for taskTime and clearingDate, while Swagger documents all of
 * them except the hidden id. getActionType reports UPDATE, and toRequest copies all nine fields
 * onto a new request with no validation.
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
import ru.tordenor.clearing.platform.messaging.domain.cud.schedule.PlannerUpdateRequest;
import ru.tordenor.clearing.platform.messaging.domain.json.deserialize.LocalDateDeserializer;
import ru.tordenor.clearing.platform.messaging.domain.json.deserialize.LocalTimeDeserializer;
import ru.tordenor.clearing.platform.messaging.domain.json.serialize.LocalDateSerializer;
import ru.tordenor.clearing.platform.messaging.domain.json.serialize.LocalTimeSerializer;
import ru.tordenor.platform.classes.base.interfaces.WithId;

public class PlannerUpdateAction implements IAction<PlannerUpdateRequest>, WithId {

    @ApiModelProperty(hidden= true)
    @JsonProperty
    public Long id;

    @ApiModelProperty(value = "Идентификатор задачи", example = "ABCD")
    @JsonProperty
    private String task;

    /**
     * dataType makes Swagger show the LocalTime as a string like 16:30:00. The accepted text form
     * is defined by LocalTimeDeserializer.
     */
    @ApiModelProperty(value = "Время", dataType = "java.lang.String", example = "16:30:00")
    @JsonSerialize(using = LocalTimeSerializer.class)
    @JsonDeserialize(using = LocalTimeDeserializer.class)
    @JsonProperty
    public LocalTime taskTime;

    /**
     * The date's JSON form is set by LocalDateSerializer and LocalDateDeserializer. 2022-12-25 is
     * only the sample shown in the API docs.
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
     * Boxed Long keeps an absent value as null rather than 0.
     */
    @ApiModelProperty(value = "Компания", example = "1000")
    @JsonProperty
    public Long companyId;

    @ApiModelProperty(value = "Инструмент", example = "1000")
    @JsonProperty
    public Long securityId;

    @Override
    public PlannerUpdateRequest toRequest() {
        // A new request per call. Values are shared by reference, and the date and time types are
        // immutable.
        PlannerUpdateRequest r = new PlannerUpdateRequest();

        // All fields are copied one to one, so an action with id 5, clearingDate 2022-12-25 and
        // companyId 1000 yields a request holding id 5, that date and company 1000. Any null field
        // stays null.
        r.setId(this.id);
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
     * Kept out of Swagger because UPDATE is fixed by the class rather than read from the body.
     */
    @ApiModelProperty(hidden= true)
    @Override
    public ActionType getActionType() {
        return ActionType.UPDATE;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * These are the only accessors other code has for the private task field.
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

    public Long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }
}
