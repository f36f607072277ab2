/*
 * Carries the JSON body for creating one clearing calendar day and converts it into a
 * ClearingCalendarNewRequest. Jackson binds the three fields, passing the date through the
 * project's own LocalDate serializer and deserializer, and toRequest copies them across one to one
 * while getActionType reports NEW.
 */
package ru.tordenor.clearing.backendapi.controller.request.cud.schedule;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import io.swagger.annotations.ApiModelProperty;

import java.time.LocalDate;

import ru.tordenor.clearing.backendapi.domain.actions.IAction;
import ru.tordenor.clearing.platform.messaging.domain.ActionType;
import ru.tordenor.clearing.platform.messaging.domain.cud.schedule.ClearingCalendarNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.json.deserialize.LocalDateDeserializer;
import ru.tordenor.clearing.platform.messaging.domain.json.serialize.LocalDateSerializer;

public class ClearingCalendarNewAction implements IAction<ClearingCalendarNewRequest> {

    /**
     * The Swagger example shows the form 2022-12-25, but the format actually read and written is
     * set by LocalDateSerializer and LocalDateDeserializer, which replace Jackson's default
     * LocalDate handling for this field.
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
    public ClearingCalendarNewRequest toRequest() {
        ClearingCalendarNewRequest clearingCalendarNewRequest = new ClearingCalendarNewRequest();
        clearingCalendarNewRequest.setClearingDate(clearingDate);
        clearingCalendarNewRequest.setCompanyId(companyId);
        clearingCalendarNewRequest.setDayStatus(dayStatus);
        return clearingCalendarNewRequest;
    }

    /**
     * Hidden from the Swagger model; the value is fixed at NEW.
     */
    @io.swagger.annotations.ApiModelProperty(hidden = true)
    @Override
    public ActionType getActionType() {
        return ActionType.NEW;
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
