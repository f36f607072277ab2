/*
 * Takes a new listing of a security on a market from the API body and turns it into a
 * ListingNewRequest tagged NEW. The fields carry the security reference, market, lot size, trading
 * currency and a workflow status code; toRequest copies each one across with no checks, and
 * getActionType fixes the action kind. There is no id field, unlike ListingUpdateAction, whose
 * other fields match these.
 */
package ru.tordenor.clearing.backendapi.controller.request.cud.company;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.math.BigDecimal;

import ru.tordenor.clearing.backendapi.domain.actions.IAction;
import ru.tordenor.clearing.platform.messaging.domain.ActionType;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.ListingNewRequest;

public class ListingNewAction implements IAction<ListingNewRequest> {

    @ApiModelProperty(value = "Наименование инструмента", example = "1234")
    @JsonProperty
    private Long securityId;

    @ApiModelProperty(value = "Наименование режима", example = "ABCD")
    @JsonProperty
    private String market;

    /**
     * BigDecimal keeps decimal lot sizes exact, so the sample 1234.56 reaches the request without
     * the binary rounding a double would bring.
     */
    @ApiModelProperty(value = "Размер лота", example = "1234.56")
    @JsonProperty
    private BigDecimal lotSize;

    @ApiModelProperty(value = "Наименование валюты расчета", example = "RUB")
    @JsonProperty
    private String tradingCurrency;

    @ApiModelProperty(value = "Наименование статуса листинга в системе", example = "ACTV")
    @JsonProperty
    private String workflowStatus;

    /**
     * Each call returns a new request holding the same references, including the same BigDecimal
     * instance; null fields stay null.
     */
    @Override
    public ListingNewRequest toRequest() {
        var request = new ListingNewRequest();
        request.setSecurityId(this.securityId);
        request.setMarket(this.market);
        request.setLotSize(this.lotSize);
        request.setTradingCurrency(this.tradingCurrency);
        request.setWorkflowStatus(this.workflowStatus);

        return request;
    }

    /**
     * Hidden so the constant action kind is not listed among the model's documented properties.
     */
    @Override
    @ApiModelProperty(hidden = true)
    public ActionType getActionType() {
        return ActionType.NEW;
    }

    public Long getSecurityId() {
        return securityId;
    }

    public void setSecurityId(Long securityId) {
        this.securityId = securityId;
    }

    public String getMarket() {
        return market;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public BigDecimal getLotSize() {
        return lotSize;
    }

    public void setLotSize(BigDecimal lotSize) {
        this.lotSize = lotSize;
    }

    public String getTradingCurrency() {
        return tradingCurrency;
    }

    public void setTradingCurrency(String tradingCurrency) {
        this.tradingCurrency = tradingCurrency;
    }

    public String getWorkflowStatus() {
        return workflowStatus;
    }

    public void setWorkflowStatus(String workflowStatus) {
        this.workflowStatus = workflowStatus;
    }
}
