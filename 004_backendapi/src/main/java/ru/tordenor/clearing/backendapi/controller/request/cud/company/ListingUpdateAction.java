/*
 * Turns an edit of an existing listing into a ListingUpdateRequest labelled UPDATE. It holds the
 * same listing fields as ListingNewAction plus an id naming the record to change; toRequest copies
 * all six values into the request in one pass and performs no checks.
 */
package ru.tordenor.clearing.backendapi.controller.request.cud.company;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.math.BigDecimal;

import ru.tordenor.clearing.backendapi.domain.actions.IAction;
import ru.tordenor.clearing.platform.messaging.domain.ActionType;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.ListingUpdateRequest;

public class ListingUpdateAction implements IAction<ListingUpdateRequest> {

    /**
     * Hidden in the API model yet bound by Jackson as a public field that also has accessors;
     * whatever value it holds, null included, goes into the request.
     */
    @ApiModelProperty(hidden = true)
    @JsonProperty
    public Long id;

    @ApiModelProperty(value = "Наименование инструмента", example = "1234")
    @JsonProperty
    private Long securityId;

    @ApiModelProperty(value = "Наименование режима", example = "ABCD")
    @JsonProperty
    private String market;

    /**
     * As BigDecimal the lot size keeps its exact decimal form, so 1234.56 stays 1234.56 rather
     * than a binary approximation.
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
     * Any property the caller leaves out reaches the request as null; this method neither looks up
     * nor keeps an earlier value.
     */
    @Override
    public ListingUpdateRequest toRequest() {
        var request = new ListingUpdateRequest();

        request.setId(this.id);
        request.setSecurityId(this.securityId);
        request.setMarket(this.market);
        request.setLotSize(this.lotSize);
        request.setTradingCurrency(this.tradingCurrency);
        request.setWorkflowStatus(this.workflowStatus);

        return request;
    }

    /**
     * Hidden so the fixed UPDATE kind does not show up as a documented field.
     */
    @Override
    @ApiModelProperty(hidden = true)
    public ActionType getActionType() {
        return ActionType.UPDATE;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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
