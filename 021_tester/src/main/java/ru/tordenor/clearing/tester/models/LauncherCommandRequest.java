/*
 * Jackson data object for a launcher command: it carries user, company, security, session and
 * payment-leg identifiers, balances and a date and time window, each one optional. Jackson reads
 * and writes it through the annotated fields and the matching getters and setters. No method
 * checks or combines values, so any field absent from the JSON stays null.
 */
package ru.tordenor.clearing.tester.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateDeserializer;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalTimeDeserializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateSerializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalTimeSerializer;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalTime;

public class LauncherCommandRequest {

	@JsonProperty
	private Long userId;
	@JsonProperty
	private String taskName;
	@JsonProperty
	private Long companyId;
	@JsonProperty
	private Long securityId;
	@JsonProperty
	private String section;
	@JsonProperty
	private String sessionType;
	@JsonProperty
	private Long sessionId;
	/**
	 * BigDecimal keeps amounts exact in decimal, so a JSON value 0.10 is read without binary
	 * rounding and keeps its scale of two.
	 */
	@JsonProperty
	private BigDecimal balance;
	@JsonProperty
	private BigDecimal fullBalance;
	@JsonProperty
	private String securitySymbol;
	/**
	 * The underscore is part of the key: the JSON property is creditLeg_amount. The getter
	 * getCreditLeg_amount maps to the same name, so the field and its accessor do not split into
	 * two properties.
	 */
	@JsonProperty
	private BigDecimal creditLeg_amount;
	@JsonProperty
	private String paymentPurpose;
	@JsonProperty
	private Long senderId;
	@JsonProperty
	private Long creditLeg_accountId;
	@JsonProperty
	private Long addresseeId;
	@JsonProperty
	private Long debitLeg_accountId;
	@JsonProperty
	private String swiftCode;
	/**
	 * The explicit Java-time serializers and deserializers let these three fields work even when
	 * the mapper has no JavaTimeModule registered. The written form, ISO text or a numeric array,
	 * follows the mapper's WRITE_DATES_AS_TIMESTAMPS setting.
	 */
	@JsonSerialize(using = LocalTimeSerializer.class)
	@JsonDeserialize(using = LocalTimeDeserializer.class)
	@JsonProperty
	public LocalTime fromTime;
	/**
	 * fromDate and toDate are independent values; nothing here checks their order against each
	 * other.
	 */
	@JsonSerialize(using = LocalDateSerializer.class)
	@JsonDeserialize(using = LocalDateDeserializer.class)
	@JsonProperty
	public LocalDate fromDate;
	@JsonSerialize(using = LocalDateSerializer.class)
	@JsonDeserialize(using = LocalDateDeserializer.class)
	@JsonProperty
	public LocalDate toDate;

	/**
	 * Plain accessors follow; the Long and BigDecimal wrappers return null, never zero, for fields
	 * the JSON left out.
	 */
	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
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

	public Long getSessionId() {
		return sessionId;
	}

	public void setSessionId(Long sessionId) {
		this.sessionId = sessionId;
	}

	public String getSessionType() {
		return sessionType;
	}

	public void setSessionType(String sessionType) {
		this.sessionType = sessionType;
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

	public String getSwiftCode() {
		return swiftCode;
	}

	public void setSwiftCode(String swiftCode) {
		this.swiftCode = swiftCode;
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
