/*
 * Deposit execution modeled as two legs, each with its own amount, settlement date and settlement
 * code, plus a contract string and a security code; type() reports ExecutionType.ExecutionDeposit.
 * Unlike the currency and ExecutionFond variants, it carries no order id, settlement amount or
 * client code. It inherits identity by exchangeExecutionId and exact class.
 */
package ru.tordenor.clearing.registry.reports.bean;

import java.math.BigDecimal;
import java.time.LocalDate;

import ru.tordenor.clearing.registry.reports.loaders.IDBObject;

/**
 * Исполнение по депозитам
 */
public class ExecutionDeposit extends ExecutionCommon implements IDBObject {
    /**
     * firstLeg and secondLeg fields come in matching triples (amount, date, code); nothing here
     * ties a leg's values together or orders the two dates.
     */
    private BigDecimal firstLegAmount;

    private BigDecimal secondLegAmount;

    private LocalDate firstLegSettlementDate;

    private LocalDate secondLegSettlementDate;

    private String firstLegSettlementCode;

    private String secondLegSettlementCode;

    /**
     * Free string with no format check here.
     */
    private String contract;

    /**
     * String code held in addition to the inherited securitySymbol and securityId; the three are
     * set independently.
     */
    private String securityCode;

    @Override
    public ExecutionType type() {
        // Fixed for this class, whatever the field values are.
        return ExecutionType.ExecutionDeposit;
    }

    public BigDecimal getFirstLegAmount() {
        return firstLegAmount;
    }

    public void setFirstLegAmount(BigDecimal firstLegAmount) {
        this.firstLegAmount = firstLegAmount;
    }

    public BigDecimal getSecondLegAmount() {
        return secondLegAmount;
    }

    public void setSecondLegAmount(BigDecimal secondLegAmount) {
        this.secondLegAmount = secondLegAmount;
    }

    public LocalDate getFirstLegSettlementDate() {
        return firstLegSettlementDate;
    }

    public void setFirstLegSettlementDate(LocalDate firstLegSettlementDate) {
        this.firstLegSettlementDate = firstLegSettlementDate;
    }

    public LocalDate getSecondLegSettlementDate() {
        return secondLegSettlementDate;
    }

    public void setSecondLegSettlementDate(LocalDate secondLegSettlementDate) {
        this.secondLegSettlementDate = secondLegSettlementDate;
    }

    public String getFirstLegSettlementCode() {
        return firstLegSettlementCode;
    }

    public void setFirstLegSettlementCode(String firstLegSettlementCode) {
        this.firstLegSettlementCode = firstLegSettlementCode;
    }

    public String getSecondLegSettlementCode() {
        return secondLegSettlementCode;
    }

    public void setSecondLegSettlementCode(String secondLegSettlementCode) {
        this.secondLegSettlementCode = secondLegSettlementCode;
    }

    public String getContract() {
        return contract;
    }

    public void setContract(String contract) {
        this.contract = contract;
    }

    public String getSecurityCode() {
        return securityCode;
    }

    public void setSecurityCode(String securityCode) {
        this.securityCode = securityCode;
    }

}
