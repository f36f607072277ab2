/*
 * Request body for updating a money-market security, bound from JSON through Jackson's field-level
 * @JsonProperty and described to Swagger by each @ApiModelProperty. The controller layer fills the
 * public fields, then calls toRequest to copy all eighteen of them one to one into a
 * MoneyMarketSecurityUpdateRequest for the messaging layer, and getActionType to tag it as an
 * UPDATE. No field is checked or defaulted on the way, so a value missing from the JSON reaches
 * the request as null.
 */
package ru.tordenor.clearing.backendapi.controller.request.cud.securities;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import io.swagger.annotations.ApiModelProperty;

import java.math.BigDecimal;
import java.time.LocalDate;

import ru.tordenor.clearing.backendapi.domain.actions.IAction;
import ru.tordenor.clearing.platform.messaging.domain.ActionType;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.MoneyMarketSecurityUpdateRequest;
import ru.tordenor.clearing.platform.messaging.domain.json.deserialize.LocalDateDeserializer;
import ru.tordenor.platform.classes.base.interfaces.WithId;

public class MoneyMarketSecurityUpdateAction implements IAction<MoneyMarketSecurityUpdateRequest>, WithId {
	
	@ApiModelProperty(hidden = true)
	@JsonProperty
	public  Long                 			id;
	@ApiModelProperty(value = "Код инструмента", example = "CDE")
	@JsonProperty
	public String 							securitySymbol;
	@ApiModelProperty(value = "Краткое наименование инструмента", example = "NAME")
	@JsonProperty
	public String 							shortName;
	@ApiModelProperty(value = "Полное наименование инструмента", example = "NAME A")
	@JsonProperty
	public String 							fullName;
	@ApiModelProperty(value = "Нотация наименования инструмента", example = "NOTE")
	@JsonProperty
	public String 							convention;
	@ApiModelProperty(value = "Размер лота", example = "21.55")
	@JsonProperty
	public BigDecimal 						lotSize;
	@ApiModelProperty(value = "Номинал", example = "20.5554")
	@JsonProperty
	public BigDecimal 						nominalValue;
	@ApiModelProperty(value = "Наименование валюты номинала", example = "RUB")
	@JsonProperty
	public String 							nominalCurrency;
	/**
	 * Both dates are written out as "yyyy-MM-dd" (e.g. "2022-02-20"), and LocalDateDeserializer
	 * reads them in, so the input format is whatever that class accepts.
	 */
	@ApiModelProperty(value = "Дата начала действия", example = "2022-02-20")
	@JsonFormat(pattern = "yyyy-MM-dd", timezone = "Europe/Moscow")
	@JsonDeserialize(using = LocalDateDeserializer.class)
	@JsonProperty
	public LocalDate 				        startDate;
	@ApiModelProperty(value = "Дата окончания действия", example = "2022-02-21")
	@JsonFormat(pattern = "yyyy-MM-dd", timezone = "Europe/Moscow")
	@JsonDeserialize(using = LocalDateDeserializer.class)
	@JsonProperty
	public LocalDate 				        endDate;
	@ApiModelProperty(value = "Наименование вида инструмента", example = "ABCD")
	@JsonProperty
	public String                           termType;
	@ApiModelProperty(value = "Описание", example = "ABCD E")
	@JsonProperty
	public String                           description;
	/**
	 * Declared as a Long identifier, so the JSON value must be numeric, e.g. 1234 rather than a
	 * name string.
	 */
	@ApiModelProperty(value = "Наименование эмитента", example = "1234")
	@JsonProperty
	public Long                             issuerId;
	@ApiModelProperty(value = "Краткое наименование инструмента на английском", example = "ABSDE")
	@JsonProperty
	public String                           shortNameEng;
	@ApiModelProperty(value = "Полное наименование инструмента на английском", example = "ABCD")
	@JsonProperty
	public String                           fullNameEng;
	@ApiModelProperty(value = "Наименование инструмента ISIN", example = "ABCD")
	@JsonProperty
	public String                           isin;
	@ApiModelProperty(value = "Наименование статуса", example = "ABCD")
	@JsonProperty
	public String                           workflowStatus;
	@ApiModelProperty(value = "Наименование типа инструмента", example = "ABCDE")
	@JsonProperty
	public String                           instrumentType;
	
	/**
	 * Builds a fresh request on each call; the BigDecimal and LocalDate values are passed by
	 * reference, which is harmless because both types are immutable.
	 */
	@Override
	public MoneyMarketSecurityUpdateRequest toRequest () {
		// The setter order differs from the field order, but each getter has its own matching
		// setter, so every field is copied exactly once.
		MoneyMarketSecurityUpdateRequest req = new MoneyMarketSecurityUpdateRequest();
		req.setId(getId());
        req.setStartDate(getStartDate());
        req.setEndDate(getEndDate());
        req.setNominalValue(getNominalValue());
        req.setNominalCurrency(getNominalCurrency());
        req.setInstrumentType(getInstrumentType());
        req.setFullName(getFullName());
		req.setConvention(getConvention());
        req.setSecuritySymbol(getSecuritySymbol());
        req.setLotSize(getLotSize());
        req.setShortName(getShortName());
        req.setTermType(getTermType());
        req.setDescription(getDescription());
        req.setIssuerId(getIssuerId());
        req.setShortNameEng(getShortNameEng());
        req.setFullNameEng(getFullNameEng());
        req.setIsin(getIsin());
        req.setWorkflowStatus(getWorkflowStatus());
		return req;
	}

	/**
	 * Hidden from Swagger because it is a computed getter, not a client-supplied property; it tags
	 * this request as an UPDATE rather than a create.
	 */
	@Override
	@ApiModelProperty(hidden = true)
	public ActionType getActionType () {
		return ActionType.UPDATE;
	}
	
	public Long getId () {
		return this.id;
	}
	
	public void setId (Long id) {
		this.id = id;
	}

	public String getSecuritySymbol () {
		return this.securitySymbol;
	}

	public void setSecuritySymbol (String securitySymbol) {
		this.securitySymbol = securitySymbol;
	}

	public String getShortName () {
		return this.shortName;
	}

	public void setShortName (String shortName) {
		this.shortName = shortName;
	}

	public String getFullName () {
		return this.fullName;
	}

	public void setFullName (String fullName) {
		this.fullName = fullName;
	}

	public String getConvention () {
		return this.convention;
	}

	public void setConvention (String convention) {
		this.convention = convention;
	}

	public BigDecimal getLotSize () {
		return this.lotSize;
	}

	public void setLotSize (BigDecimal lotSize) {
		this.lotSize = lotSize;
	}

	public BigDecimal getNominalValue () {
		return this.nominalValue;
	}

	public void setNominalValue (BigDecimal nominalValue) {
		this.nominalValue = nominalValue;
	}

	public String getNominalCurrency () {
		return this.nominalCurrency;
	}

	public void setNominalCurrency (String nominalCurrency) {
		this.nominalCurrency = nominalCurrency;
	}

	public LocalDate getStartDate () {
		return this.startDate;
	}

	public void setStartDate (LocalDate startDate) {
		this.startDate = startDate;
	}

	public LocalDate getEndDate () {
		return this.endDate;
	}

	public void setEndDate (LocalDate endDate) {
		this.endDate = endDate;
	}

	public String getTermType () {
		return this.termType;
	}

	public void setTermType (String termType) {
		this.termType = termType;
	}

	public String getDescription () {
		return this.description;
	}

	public void setDescription (String description) {
		this.description = description;
	}

	public Long getIssuerId () {
		return this.issuerId;
	}

	public void setIssuerId (Long issuerId) {
		this.issuerId = issuerId;
	}

	public String getShortNameEng () {
		return this.shortNameEng;
	}

	public void setShortNameEng (String shortNameEng) {
		this.shortNameEng = shortNameEng;
	}

	public String getFullNameEng () {
		return this.fullNameEng;
	}

	public void setFullNameEng (String fullNameEng) {
		this.fullNameEng = fullNameEng;
	}

	public String getIsin () {
		return this.isin;
	}

	public void setIsin (String isin) {
		this.isin = isin;
	}

	public String getWorkflowStatus () {
		return this.workflowStatus;
	}

	public void setWorkflowStatus (String workflowStatus) {
		this.workflowStatus = workflowStatus;
	}

	public String getInstrumentType () {
		return this.instrumentType;
	}

	public void setInstrumentType (String instrumentType) {
		this.instrumentType = instrumentType;
	}

}
