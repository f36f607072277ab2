/*
 * Holds the JSON body for registering a bank account and converts it into a BankAccountNewRequest.
 * Jackson fills twelve @JsonProperty fields covering the bank's identification code and name,
 * correspondent account, currency, destination, tax numbers, account, company and SWIFT codes.
 * toRequest copies all twelve one-to-one without validation, and getActionType always reports NEW.
 * Every field except companyId is a String, so codes keep their exact text.
 */
package ru.tordenor.clearing.backendapi.controller.request.cud.account;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import ru.tordenor.clearing.backendapi.domain.actions.IAction;
import ru.tordenor.clearing.platform.messaging.domain.ActionType;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.BankAccountNewRequest;

public class BankAccountNewAction implements IAction<BankAccountNewRequest> {

    @ApiModelProperty(value = "Банковский идентификационный код (БИК)", example = "044525776")
    @JsonProperty
    private String bankIdentificationCode;

    @ApiModelProperty(value = "Наименование банка", example = "Beta Money Bank")
    @JsonProperty
    private String bankName;

    @ApiModelProperty(value = "Корреспондентский счет", example = "30101111111111111776")
    @JsonProperty
    private String correspondentAccount;

    @ApiModelProperty(value = "Наименование корреспондентского счета", example = "correspondent account name")
    @JsonProperty
    private String correspondentAccountName;

    @ApiModelProperty(value = "Идентификатор валюты", example = "RUB")
    @JsonProperty
    private String currency;

    @ApiModelProperty(value = "Назначение", example = "destination")
    @JsonProperty
    private String destination;

    @ApiModelProperty(value = "Идентификационный номер налогоплательщика (ИНН)", example = "3664011397")
    @JsonProperty
    private String taxpayerIdentificationNumber;

    @ApiModelProperty(value = "Код причины постановки (КПП)", example = "01")
    @JsonProperty
    private String taxRegistrationReasonCode;

    @ApiModelProperty(value = "Номер счета", example = "1234567")
    @JsonProperty
    private String account;

    @ApiModelProperty(value = "Компания", example = "1234")
    @JsonProperty
    private Long companyId;

    @ApiModelProperty(value = "SWIFT", example = "ABCDE")
    @JsonProperty
    private String swiftCode;

    @ApiModelProperty(value = "Код SWIFT посредника", example = "ABCDE")
    @JsonProperty
    private String intermediarySwiftCode;


    /**
     * All twelve fields are copied in declaration order. Nothing is defaulted or checked, so
     * missing or empty values reach the request exactly as received. Adding a field means adding
     * its copy here too, or the request silently lacks it.
     */
    @Override
    public BankAccountNewRequest toRequest() {
        BankAccountNewRequest req = new BankAccountNewRequest();
        req.setBankIdentificationCode(bankIdentificationCode);
        req.setBankName(bankName);
        req.setCorrespondentAccount(correspondentAccount);
        req.setCorrespondentAccountName(correspondentAccountName);
        req.setCurrency(currency);
        req.setDestination(destination);
        req.setTaxpayerIdentificationNumber(taxpayerIdentificationNumber);
        req.setTaxRegistrationReasonCode(taxRegistrationReasonCode);
        req.setAccount(account);
        req.setCompanyId(companyId);
        req.setSwiftCode(swiftCode);
        req.setIntermediarySwiftCode(intermediarySwiftCode);
        return req;
    }

    /**
     * Hidden from the documented model because the action type is derived, not supplied.
     */
    @Override
    @ApiModelProperty(hidden = true)
    public ActionType getActionType() {
        // The value is fixed, so every bank account action is treated as a creation.
        return ActionType.NEW;
    }

    public String getBankIdentificationCode() {
        return bankIdentificationCode;
    }

    public void setBankIdentificationCode(String bankIdentificationCode) {
        this.bankIdentificationCode = bankIdentificationCode;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getCorrespondentAccount() {
        return correspondentAccount;
    }

    public void setCorrespondentAccount(String correspondentAccount) {
        this.correspondentAccount = correspondentAccount;
    }

    public String getCorrespondentAccountName() {
        return correspondentAccountName;
    }

    public void setCorrespondentAccountName(String correspondentAccountName) {
        this.correspondentAccountName = correspondentAccountName;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getTaxpayerIdentificationNumber() {
        return taxpayerIdentificationNumber;
    }

    public void setTaxpayerIdentificationNumber(String taxpayerIdentificationNumber) {
        this.taxpayerIdentificationNumber = taxpayerIdentificationNumber;
    }

    public String getTaxRegistrationReasonCode() {
        return taxRegistrationReasonCode;
    }

    public void setTaxRegistrationReasonCode(String taxRegistrationReasonCode) {
        this.taxRegistrationReasonCode = taxRegistrationReasonCode;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * Returns the boxed value, so callers must allow for null when the body left companyId out.
     */
    public Long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    public String getSwiftCode() {
        return swiftCode;
    }

    public void setSwiftCode(String swiftCode) {
        this.swiftCode = swiftCode;
    }

    /**
     * Returns the intermediary code exactly as received, which may be null or empty when no
     * intermediary was given.
     */
    public String getIntermediarySwiftCode() {
        return intermediarySwiftCode;
    }

    public void setIntermediarySwiftCode(String intermediarySwiftCode) {
        this.intermediarySwiftCode = intermediarySwiftCode;
    }
}
