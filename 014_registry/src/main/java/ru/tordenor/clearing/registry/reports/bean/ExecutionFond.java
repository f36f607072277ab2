/*
 * Execution tagged ExecutionFond by type(), with the same extra fields as ExecutionCurrency: order
 * id, settlement amount, date and code, client code id, comment and a second Instant. The two
 * classes share no code beyond ExecutionCommon, so a field added to one does not appear in the
 * other.
 */
package ru.tordenor.clearing.registry.reports.bean;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;

import ru.tordenor.clearing.registry.reports.loaders.IDBObject;

/**
 * Inherited equals compares runtime classes, so an instance here never equals an
 * ExecutionCurrency, even with the same exchangeExecutionId.
 */
public class ExecutionFond extends ExecutionCommon implements IDBObject {

    private Long exchangeOrderId;

    /**
     * BigDecimal keeps the exact scale of the settlement sum.
     */
    private BigDecimal settlementAmount;

    private String comment;

    private Long clientCodeId;


    private String settlementCode;

    private LocalDate settlementDate;

    /**
     * Held apart from the inherited exchangeExecutionTime; the two Instants are set independently.
     */
    private Instant exchangeExecutionMicroseconds;


    @Override
    public ExecutionType type() {
        return ExecutionType.ExecutionFond;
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
