/*
 * Builds executed-deal report rows from execution records in the in-memory data grid and leaves
 * the choice of records to subclasses. collect asks getExecutionFondsForReport for candidates,
 * looks up each record's company, drops records whose company is missing or not Active, and copies
 * security, trade, settlement and amount fields into an ExecutedDealReport. The rows are kept in a
 * field that getRows returns, so collect has to run first; before that getRows returns null. Each
 * record is converted inside its own try block, so a failure is logged and only that record is
 * skipped.
 */
package ru.tordenor.clearing.reports.builders.bp;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.execution.ExecutionFond;
import ru.zennonia.classes.statics.data.misc.Session;
import ru.tordenor.clearing.reports.builders.CSVReportBuilder;
import ru.tordenor.clearing.reports.builders.bean.ExecutedDealReport;
import ru.tordenor.clearing.reports.config.settings.ReportsServiceSettings;
import ru.tordenor.platform.enumeration.ReportBuilderType;
import ru.tordenor.platform.enumeration.WorkflowStatus;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;

public abstract class ExecutedDealReportBuilderCommon<P> extends CSVReportBuilder<P, ExecutedDealReport> {
    protected final Imdg<ExecutionFond> executionFondImdg;
    protected final Imdg<Session> sessionImdg;
    protected final Imdg<Company> companyImdg;
    protected final ReportsServiceSettings reportsServiceSettings;

    /**
     * Rows from the latest collect; null until the first call and replaced, not appended to, on
     * each later call.
     */
    private List<ExecutedDealReport> lines = null;

    public ExecutedDealReportBuilderCommon(ImdgProvider imdgProvider,
                                           ReportsServiceSettings reportsServiceSettings) {
        // The map names are looked up by string, so they must match the names the grid uses for
        // these maps.
        this.executionFondImdg = imdgProvider.getImdg("Map_ExecutionFond", ExecutionFond.class);
        this.sessionImdg = imdgProvider.getImdg("Map_Session", Session.class);
        this.companyImdg = imdgProvider.getImdg("Map_Company", Company.class);
        this.reportsServiceSettings = reportsServiceSettings;
    }

    @Override
    protected List<ExecutedDealReport> getRows() {
        return lines;
    }

    @Override
    public ReportBuilderType getReportType() {
        return ReportBuilderType.EXECUTED_DEAL_REPORT;
    }

    @Override
    public Class<ExecutedDealReport> getReportClass() {
        return ExecutedDealReport.class;
    }

    /**
     * Subclasses supply the filtered candidates; the result must not be null, because collect
     * reads its size straight away.
     */
    protected abstract Collection<ExecutionFond> getExecutionFondsForReport(P reportParams);

    @Override
    protected void collect(P params) {
        Collection<ExecutionFond> executionFonds = getExecutionFondsForReport(params);
        // Sized to the candidate count; skipped records leave the final list shorter.
        lines = new ArrayList<>(executionFonds.size());
        for (ExecutionFond executionFond : executionFonds) {
            try {
                Company company = companyImdg.getSingleObjectByID(executionFond.getCompanyId());
                if (company == null) {
                    log.warn("For execution id = {} company with id = {} not found, execution was skipped", executionFond.getId(), executionFond.getCompanyId());
                    continue;
                }

                // Inactive companies are dropped without a log entry, unlike missing ones, which
                // are logged as warnings.
                if (!WorkflowStatus.Active.equalsByKey(company.getWorkflowStatus())) {
                    continue;
                }
                ExecutedDealReport executedDealReport = new ExecutedDealReport();
                executedDealReport.setSecurityId(executionFond.getSecuritySymbol());
                executedDealReport.setTradeNo(executionFond.getExchangeExecutionId());
                executedDealReport.setTradeDate(executionFond.getTradingDate());
                // Trade time is set only when an exchange time exists, converted from an instant
                // into the zone returned by getReportZoneId.
                if (executionFond.getExchangeExecutionTime() != null) {
                    executedDealReport.setTradeTime(LocalDateTime.ofInstant(executionFond.getExchangeExecutionTime(), getReportZoneId()));
                }
                executedDealReport.setSettleDate(executionFond.getSettlementDate());
                executedDealReport.setSettleCode(executionFond.getSettlementCode());
                // Missing amount, quantity or price become zero, so the row carries 0 rather than
                // null for these three values.
                BigDecimal settlementAmount = executionFond.getSettlementAmount() != null ? executionFond.getSettlementAmount() : BigDecimal.ZERO;
                BigDecimal quantity = executionFond.getQuantity() != null ? executionFond.getQuantity() : BigDecimal.ZERO;
                BigDecimal price = executionFond.getPrice() != null ? executionFond.getPrice() : BigDecimal.ZERO;
                executedDealReport.setValue(settlementAmount);
                executedDealReport.setQuantity(quantity);
                executedDealReport.setPrice(price);
                lines.add(executedDealReport);
            } catch (Throwable e) {
                log.error(String.format("Can't create report row for execution_fond (id = %d), skipped", executionFond.getId()), e);
            }
        }

    }
}
