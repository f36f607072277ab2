/*
 * Holds the JSON body of a bank account update and turns it into a messaging-domain
 * BankAccountUpdateRequest. Jackson fills the eleven string fields. The id is not shown in the API
 * model, so it has to be set through setId or the public field before toRequest runs. toRequest
 * copies id and every string field into a new request, and getActionType tags the action as UPDATE
 * through the IAction interface. Nothing is validated or defaulted here, so missing or null values
 * from the client pass straight through.
 */
package ru.tordenor.clearing.backendapi.controller.request.cud.account;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import ru.tordenor.clearing.backendapi.domain.actions.IAction;
import ru.tordenor.clearing.platform.messaging.domain.ActionType;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.BankAccountUpdateRequest;

public class BankAccountUpdateAction implements IAction<BankAccountUpdateRequest> {
    /**
     * Hidden from the generated API model, so clients are not offered it as an input. It is public
     * and also has a getter and setter, so handling code can assign it. toRequest copies it as is,
     * and an id that was never assigned reaches the request as null.
     */
    @ApiModelProperty(hidden = true)
    @JsonProperty
    public Long id;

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

    @ApiModelProperty(value = "SWIFT", example = "ABCDE")
    @JsonProperty
    private String swiftCode;

    @ApiModelProperty(value = "Код SWIFT посредника", example = "ABCDE")
    @JsonProperty
    private String intermediarySwiftCode;

    @ApiModelProperty(value = "Номер счета", example = "11111222223333344444")
    private String account;

    @Override
    public BankAccountUpdateRequest toRequest(){
        BankAccountUpdateRequest req = new BankAccountUpdateRequest();
        // Uses the id as it stands at call time. Any setId call must come before toRequest, or the
        // request carries the old or null id.
        req.setId(this.id);
        req.setBankIdentificationCode(bankIdentificationCode);
        req.setBankName(bankName);
        req.setCorrespondentAccount(correspondentAccount);
        req.setCorrespondentAccountName(correspondentAccountName);
        req.setCurrency(currency);
        req.setDestination(destination);
        req.setTaxpayerIdentificationNumber(taxpayerIdentificationNumber);
        req.setTaxRegistrationReasonCode(taxRegistrationReasonCode);
        req.setAccount(account);
        req.setSwiftCode(swiftCode);
        req.setIntermediarySwiftCode(intermediarySwiftCode);
        return req;
    }

    public Long getId() { return id; }

    public void setId(Long id) { this.id = id; }

    /**
     * Hidden so the getter does not show up as a client-supplied property in the API model. The
     * value is fixed by the class and is never taken from the request body.
     */
    @ApiModelProperty(hidden = true)
    @Override
    public ActionType getActionType() { return ActionType.UPDATE; }

    public String getBankIdentificationCode() { return bankIdentificationCode; }

    public void setBankIdentificationCode(String bankIdentificationCode) { this.bankIdentificationCode = bankIdentificationCode; }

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

    public String getSwiftCode() {
        return swiftCode;
    }

    public void setSwiftCode(String swiftCode) {
        this.swiftCode = swiftCode;
    }

    public String getIntermediarySwiftCode() {
        return intermediarySwiftCode;
    }

    public void setIntermediarySwiftCode(String intermediarySwiftCode) {
        this.intermediarySwiftCode = intermediarySwiftCode;
    }
}
