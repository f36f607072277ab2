/*
 * Collects the parameters for launching a named task and packs them into a LauncherCommandRequest.
 * Jackson binds every field from JSON except userId, which is filled only through setUserId and so
 * has to be set before toRequest for the command to carry a user. validate only checks that a task
 * code is present; toRequest then copies all twenty fields into the command, renaming task to
 * taskName, and getActionType reports NEW.
 */
package ru.tordenor.clearing.backendapi.controller.request.cud.schedule;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import io.swagger.annotations.ApiModelProperty;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import ru.tordenor.clearing.backendapi.domain.actions.IAction;
import ru.tordenor.clearing.backendapi.errors.BackEndError;
import ru.tordenor.clearing.platform.messaging.domain.ActionType;
import ru.tordenor.clearing.platform.messaging.domain.cud.schedule.LauncherCommandRequest;
import ru.tordenor.clearing.platform.messaging.domain.json.deserialize.LocalDateDeserializer;
import ru.tordenor.clearing.platform.messaging.domain.json.deserialize.LocalTimeDeserializer;
import ru.tordenor.clearing.platform.messaging.domain.json.serialize.LocalTimeSerializer;
import ru.tordenor.platform.utils.enumeration.EnumMessage;

/**
 * Declared as IAction<Object>, so toRequest's result is typed Object even though this code always
 * returns a LauncherCommandRequest; a caller needs a cast to reach its accessors.
 */
public class LauncherNew implements IAction<Object> {
    @ApiModelProperty(value = "Код задачи", example = "ABCD")
    @JsonProperty
    private String task;
    @ApiModelProperty(value = "Наименование инициатора", example = "1000")
    @JsonProperty
    private Long companyId;
    @ApiModelProperty(value = "Наименование инструмента", example = "1000")
    @JsonProperty
    private Long securityId;
    @JsonIgnore
    private Long userId;
    @ApiModelProperty(value = "Секция", example = "AAA")
    @JsonProperty
    private String section;

    @ApiModelProperty(value = "Тип клиринговой сессии", example = "AAA")
    @JsonProperty
    private String sessionType;

    @ApiModelProperty(value = "Клиринговая сессия", example = "AAA")
    @JsonProperty
    private Long sessionId;

    /**
     * Free balance, as against fullBalance below, which the Swagger text describes as the total;
     * both are passed through as BigDecimal with no scale or sign check.
     */
    @ApiModelProperty(value = "Текущий баланс (свободно)", example = "12.22")
    @JsonProperty
    private BigDecimal balance;

    @ApiModelProperty(value = "Текущий баланс (всего)", example = "12.22")
    @JsonProperty
    private BigDecimal fullBalance;

    @ApiModelProperty(value = "Наименование инструмента/валюты", example = "SPB")
    @JsonProperty
    private String securitySymbol;

    @ApiModelProperty(value = "Сумма отправителя", example = "12.22")
    @JsonProperty
    private BigDecimal creditLeg_amount;

    @ApiModelProperty(value = "Назначение платежа", example = "text")
    @JsonProperty
    private String paymentPurpose;

    /**
     * Sender and its account pair with addresseeId and debitLeg_accountId below; nothing here
     * requires either pair to be filled together.
     */
    @ApiModelProperty(value = "Участник отправитель", example = "1000")
    @JsonProperty
    private Long senderId;

    @ApiModelProperty(value = "Наименование счета отправителя", example = "1000")
    @JsonProperty
    private Long creditLeg_accountId;

    @ApiModelProperty(value = "Участник получатель", example = "1000")
    @JsonProperty
    private Long addresseeId;

    @ApiModelProperty(value = "Наименование счета получателя", example = "1000")
    @JsonProperty
    private Long debitLeg_accountId;

    @ApiModelProperty(value = "SWIFT", example = "ABCDE")
    @JsonProperty
    private String swiftCode;

    /**
     * The only field with both a custom serializer and deserializer; dataType makes Swagger show
     * it as a string such as 16:30:00 rather than as a LocalTime object.
     */
    @ApiModelProperty(value = "Время", dataType = "java.lang.String", example = "16:30:00")
    @JsonSerialize(using = LocalTimeSerializer.class)
    @JsonDeserialize(using = LocalTimeDeserializer.class)
    @JsonProperty
    public LocalTime fromTime;

    /**
     * Only a deserializer is given, so reading JSON goes through LocalDateDeserializer while
     * writing uses whatever LocalDate handling the ObjectMapper has; toDate below is set up the
     * same way, and nothing compares the two dates.
     */
    @ApiModelProperty(value = "Дата с", example = "2024-01-02")
    @JsonDeserialize(using = LocalDateDeserializer.class)
    @JsonProperty
    public LocalDate fromDate;

    @ApiModelProperty(value = "Дата по", example = "2024-03-02")
    @JsonDeserialize(using = LocalDateDeserializer.class)
    @JsonProperty
    public LocalDate toDate;


    @Override
    public Object toRequest() {
        LauncherCommandRequest taskRunnerCommandRequest = new LauncherCommandRequest();
        taskRunnerCommandRequest.setTaskName(task);
        taskRunnerCommandRequest.setCompanyId(companyId);
        taskRunnerCommandRequest.setSecurityId(securityId);
        taskRunnerCommandRequest.setUserId(userId);
        taskRunnerCommandRequest.setSection(section);
        taskRunnerCommandRequest.setSessionType(sessionType);
        taskRunnerCommandRequest.setSessionId(sessionId);
        taskRunnerCommandRequest.setBalance(balance);
        taskRunnerCommandRequest.setFullBalance(fullBalance);
        taskRunnerCommandRequest.setSecuritySymbol(securitySymbol);
        taskRunnerCommandRequest.setCreditLeg_amount(creditLeg_amount);
        taskRunnerCommandRequest.setPaymentPurpose(paymentPurpose);
        taskRunnerCommandRequest.setSenderId(senderId);
        taskRunnerCommandRequest.setCreditLeg_accountId(creditLeg_accountId);
        taskRunnerCommandRequest.setAddresseeId(addresseeId);
        taskRunnerCommandRequest.setDebitLeg_accountId(debitLeg_accountId);
        taskRunnerCommandRequest.setFromTime(fromTime);
        taskRunnerCommandRequest.setSwiftCode(swiftCode);
        taskRunnerCommandRequest.setFromDate(fromDate);
        taskRunnerCommandRequest.setToDate(toDate);

        return taskRunnerCommandRequest;
    }

    /**
     * Hidden from the Swagger model; the action type is NEW whichever task is named.
     */
    @ApiModelProperty(hidden = true)
    @Override
    public ActionType getActionType() {
        return ActionType.NEW;
    }

    @Override
    public Collection<EnumMessage> validate() {
        if(task == null)
            return List.of(new EnumMessage(BackEndError.ValidationError, new Object[]{"url parameter 'task-code'"}));
        return Collections.emptyList();
    }

    public String getTask() {
        return task;
    }

    public void setTask(String task) {
        this.task = task;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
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

    public Long getSessionId() {
        return sessionId;
    }

    public void setSessionId(Long sessionId) {
        this.sessionId = sessionId;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public String getSecuritySymbol() {
        return securitySymbol;
    }

    public void setSecuritySymbol(String securitySymbol) {
        this.securitySymbol = securitySymbol;
    }

    public BigDecimal getCreditLeg_amount() {
        return creditLeg_amount;
    }

    public void setCreditLeg_amount(BigDecimal creditLeg_amount) {
        this.creditLeg_amount = creditLeg_amount;
    }

    public String getPaymentPurpose() {
        return paymentPurpose;
    }

    public void setPaymentPurpose(String paymentPurpose) {
        this.paymentPurpose = paymentPurpose;
    }

    public Long getSenderId() {
        return senderId;
    }

    public void setSenderId(Long senderId) {
        this.senderId = senderId;
    }

    public Long getCreditLeg_accountId() {
        return creditLeg_accountId;
    }

    public void setCreditLeg_accountId(Long creditLeg_accountId) {
        this.creditLeg_accountId = creditLeg_accountId;
    }

    public Long getAddresseeId() {
        return addresseeId;
    }

    public void setAddresseeId(Long addresseeId) {
        this.addresseeId = addresseeId;
    }

    public Long getDebitLeg_accountId() {
        return debitLeg_accountId;
    }

    public void setDebitLeg_accountId(Long debitLeg_accountId) {
        this.debitLeg_accountId = debitLeg_accountId;
    }

    public String getSwiftCode() {
        return swiftCode;
    }

    public void setSwiftCode(String swiftCode) {
        this.swiftCode = swiftCode;
    }

    public BigDecimal getFullBalance() {
        return fullBalance;
    }

    public void setFullBalance(BigDecimal fullBalance) {
        this.fullBalance = fullBalance;
    }

    public LocalTime getFromTime() {
        return fromTime;
    }

    public void setFromTime(LocalTime fromTime) {
        this.fromTime = fromTime;
    }

    public LocalDate getFromDate() {
        return fromDate;
    }

    public void setFromDate(LocalDate fromDate) {
        this.fromDate = fromDate;
    }

    public LocalDate getToDate() {
        return toDate;
    }

    public void setToDate(LocalDate toDate) {
        this.toDate = toDate;
    }
}
