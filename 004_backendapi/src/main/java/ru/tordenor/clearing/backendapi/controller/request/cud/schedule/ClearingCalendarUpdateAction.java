/*
 * Carries the JSON body for changing an existing clearing calendar day and converts it into a
 * ClearingCalendarUpdateRequest. It has the same date, company and status fields as the create
 * action plus an id, and toRequest copies all four across while getActionType reports UPDATE.
 * Besides IAction the class also declares WithId.
 */
package ru.tordenor.clearing.backendapi.controller.request.cud.schedule;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import io.swagger.annotations.ApiModelProperty;

import java.time.LocalDate;

import ru.tordenor.clearing.backendapi.domain.actions.IAction;
import ru.tordenor.clearing.platform.messaging.domain.ActionType;
import ru.tordenor.clearing.platform.messaging.domain.cud.schedule.ClearingCalendarUpdateRequest;
import ru.tordenor.clearing.platform.messaging.domain.json.deserialize.LocalDateDeserializer;
import ru.tordenor.clearing.platform.messaging.domain.json.serialize.LocalDateSerializer;
import ru.tordenor.platform.classes.base.interfaces.WithId;

public class ClearingCalendarUpdateAction implements IAction<ClearingCalendarUpdateRequest>, WithId {

    @io.swagger.annotations.ApiModelProperty(hidden = true)
    @JsonProperty
    public Long id;

    /**
     * Uses the same custom LocalDate serializer and deserializer pair as the create action, so
     * both actions read and write this date in the same format.
     */
    @io.swagger.annotations.ApiModelProperty(value="Дата", example = "2022-12-25")
    @JsonSerialize(using = LocalDateSerializer.class)
    @JsonDeserialize(using = LocalDateDeserializer.class)
    @JsonProperty
    public LocalDate clearingDate;

    @io.swagger.annotations.ApiModelProperty(value="Компания", example = "1000")
    @JsonProperty
    public Long companyId;

    @io.swagger.annotations.ApiModelProperty(value="Статус", example = "ABCD")
    @JsonProperty
    public String dayStatus;

    @Override
    public ClearingCalendarUpdateRequest toRequest() {
        ClearingCalendarUpdateRequest clearingCalendarUpdateRequest = new ClearingCalendarUpdateRequest();
        clearingCalendarUpdateRequest.setId(id);
        clearingCalendarUpdateRequest.setClearingDate(clearingDate);
        clearingCalendarUpdateRequest.setCompanyId(companyId);
        clearingCalendarUpdateRequest.setDayStatus(dayStatus);
        return clearingCalendarUpdateRequest;
    }

    /**
     * Hidden so Swagger does not list the action type as a body property; the value is fixed and
     * independent of the fields.
     */
    @io.swagger.annotations.ApiModelProperty(hidden = true)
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

    public LocalDate getClearingDate() {
        return clearingDate;
    }

    public void setClearingDate(LocalDate clearingDate) {
        this.clearingDate = clearingDate;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    public String getDayStatus() {
        return dayStatus;
    }

    public void setDayStatus(String dayStatus) {
        this.dayStatus = dayStatus;
    }
}
