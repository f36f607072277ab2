/*
 * Currency-market execution that adds order, settlement and client fields to the shared execution
 * data and reports ExecutionType.ExecutionCurrency from type(). Its field set matches
 * ExecutionFond exactly. The inherited equals compares runtime classes, so a currency execution
 * and an ExecutionFond with the same exchange id never compare equal.
 */
package ru.tordenor.clearing.registry.reports.bean;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;

import ru.tordenor.clearing.registry.reports.loaders.IDBObject;

/**
 * Исполнение по валюте
 */
public class ExecutionCurrency extends ExecutionCommon implements IDBObject {

    private Long exchangeOrderId;

    /**
     * BigDecimal so the settlement sum keeps its exact scale.
     */
    private BigDecimal settlementAmount;

    private String comment;

    /**
     * Numeric client code reference, distinct from the string codes inherited from the base class.
     */
    private Long clientCodeId;

    private String settlementCode;

    private LocalDate settlementDate;

    /**
     * Second Instant next to the inherited exchangeExecutionTime; the two are set independently
     * and nothing here keeps them consistent.
     */
    private Instant exchangeExecutionMicroseconds;

    @Override
    public ExecutionType type() {
        // Fixed for this class, whatever the field values are.
        return ExecutionType.ExecutionCurrency;
    }

    public Long getExchangeOrderId() {
        return exchangeOrderId;
    }

    public void setExchangeOrderId(Long exchangeOrderId) {
        this.exchangeOrderId = exchangeOrderId;
    }

    public BigDecimal getSettlementAmount() {
        return settlementAmount;
    }

    public void setSettlementAmount(BigDecimal settlementAmount) {
        this.settlementAmount = settlementAmount;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Long getClientCodeId() {
        return clientCodeId;
    }

    public void setClientCodeId(Long clientCodeId) {
        this.clientCodeId = clientCodeId;
    }

    public String getSettlementCode() {
        return settlementCode;
    }

    public void setSettlementCode(String settlementCode) {
        this.settlementCode = settlementCode;
    }

    public LocalDate getSettlementDate() {
        return settlementDate;
    }

    public void setSettlementDate(LocalDate settlementDate) {
        this.settlementDate = settlementDate;
    }

    public Instant getExchangeExecutionMicroseconds() {
        return exchangeExecutionMicroseconds;
    }

    public void setExchangeExecutionMicroseconds(Instant exchangeExecutionMicroseconds) {
        this.exchangeExecutionMicroseconds = exchangeExecutionMicroseconds;
    }
}
