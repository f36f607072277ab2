/*
 * Turns each execution into one row of the contract register spreadsheet; sortInput orders
 * executions by exchange execution time, with missing times last. toRow first copies the fields
 * common to all executions, then fills settlement date, security and amount according to the
 * concrete subtype, and finally sets status and market. Deposits report the first leg's date and
 * amount, plus a refund date from the second leg. Fond and currency executions report settlement
 * plus interest, and a quantity.
 */
package ru.tordenor.clearing.registry.reports.builders;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Collection;
import java.util.Comparator;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

import ru.tordenor.clearing.registry.reports.bean.ExecutionCommon;
import ru.tordenor.clearing.registry.reports.bean.ExecutionCurrency;
import ru.tordenor.clearing.registry.reports.bean.ExecutionDeposit;
import ru.tordenor.clearing.registry.reports.bean.ExecutionFond;
import ru.tordenor.clearing.registry.reports.report.ExecutionRegisterReport;

@Component
public class ExecutionRegisterReportBuilder extends XLSXReportBuilder<ExecutionRegisterReport, ExecutionCommon>
{
    @Override
    protected String reportName()
    {
        return "contract_register";
    }

    @Override
    protected Class<ExecutionRegisterReport> getReportClass()
    {
        return ExecutionRegisterReport.class;
    }

    @Override
    protected ExecutionRegisterReport toRow(ExecutionCommon input)
    {
        ExecutionRegisterReport entity = new ExecutionRegisterReport();
        entity.setClearingOrganization("Пример-Клиринг");
        entity.setTradingDate(input.getTradingDate());
        entity.setExchangeExecutionId(input.getExchangeExecutionId());
        entity.setSellerTkr(input.getSellerTkrCode());
        entity.setBuyerTkr(input.getBuyerTkrCode());
        entity.setSeller(input.getSeller());
        entity.setSellerCode(input.getSellerCode());
        entity.setBuyer(input.getBuyer());
        entity.setBuyerCode(input.getBuyerCode());
        // Converted with the JVM default zone; a null time leaves the column empty instead of
        // throwing.
        if (input.getExchangeExecutionTime() != null)
        {
            entity.setExchangeExecutionTime(LocalDateTime.from(input.getExchangeExecutionTime().atZone(ZoneId.systemDefault())));
        }

        if (input instanceof ExecutionDeposit)
        {
            ExecutionDeposit deposit = (ExecutionDeposit) input;
            entity.setSettlementDate(deposit.getFirstLegSettlementDate());
            entity.setSecurity(deposit.getContract());
            entity.setRefundDate(deposit.getSecondLegSettlementDate());
            // For deposits the contract, not a symbol, fills the security column, and quantity
            // stays unset.
            entity.setAmount(deposit.getFirstLegAmount());
        }
        else if (input instanceof ExecutionFond)
        {
            ExecutionFond fond = (ExecutionFond) input;
            entity.setSettlementDate(fond.getSettlementDate());
            entity.setSecurity(fond.getSecuritySymbol());
            // A missing settlement amount counts as zero and a missing interest is skipped. So
            // 1000.00 with null interest gives 1000.00, null with 12.50 gives 12.50, and both null
            // give 0.
            BigDecimal sum = fond.getSettlementAmount()!=null? fond.getSettlementAmount():BigDecimal.ZERO;
            if (fond.getInterestAmount()!=null)
            {
                sum = sum.add(fond.getInterestAmount());
            }
            entity.setAmount(sum);
            entity.setQuantity(fond.getQuantity());
        }
        else if (input instanceof ExecutionCurrency)
        {
            ExecutionCurrency curr = (ExecutionCurrency) input;
            entity.setSettlementDate(curr.getSettlementDate());
            entity.setSecurity(curr.getSecuritySymbol());
            // Same null handling as the fond branch.
            BigDecimal sum = curr.getSettlementAmount()!=null? curr.getSettlementAmount():BigDecimal.ZERO;
            if (curr.getInterestAmount()!=null)
            {
                sum = sum.add(curr.getInterestAmount());
            }
            entity.setAmount(sum);
            entity.setQuantity(curr.getQuantity());
        }
        else
        {
            // An unknown subtype still yields a row with the common fields, status and market, but
            // with no settlement date, security, amount or quantity.
            log.warn("Unsupported report class {}", input);
        }
        entity.setStatus(input.getStatus());
        entity.setMarket(input.getMarket());

        return entity;
    }

    @Override
    protected Collection<ExecutionCommon> sortInput(Collection<ExecutionCommon> input) {
        // nullsLast puts executions with no time after all timed ones instead of throwing.
        return input.stream()
                .sorted(Comparator.comparing(ExecutionCommon::getExchangeExecutionTime, Comparator.nullsLast(Comparator.naturalOrder())))
                .collect(Collectors.toList());
    }
}
