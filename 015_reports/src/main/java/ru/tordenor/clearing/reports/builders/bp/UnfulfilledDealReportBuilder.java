/*
 * Produces the rows of a CSV report of sell executions whose coverage status is DENIED and whose
 * market is one of the configured class codes. collect queries the ExecutionFond grid with one
 * compound predicate. It then looks up each match's company in the Company grid and keeps only
 * executions whose company exists and is in Active workflow status. For each kept execution it
 * copies five fields into an UnfulfilledDealReport bean. The rows live in a field that getRows
 * returns, so getRows yields null until collect has run.
 */
package ru.tordenor.clearing.reports.builders.bp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.execution.ExecutionFond;
import ru.tordenor.clearing.reports.builders.CSVReportBuilder;
import ru.tordenor.clearing.reports.builders.SessionIdParam;
import ru.tordenor.clearing.reports.builders.bean.UnfulfilledDealReport;
import ru.tordenor.clearing.reports.config.settings.ReportsServiceSettings;
import ru.tordenor.platform.enumeration.Allowed;
import ru.tordenor.platform.enumeration.MoneyFlowSide;
import ru.tordenor.platform.enumeration.ReportBuilderType;
import ru.tordenor.platform.enumeration.ReportKeys;
import ru.tordenor.platform.enumeration.Side;
import ru.tordenor.platform.enumeration.WorkflowStatus;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;

@Component
public class UnfulfilledDealReportBuilder extends CSVReportBuilder<SessionIdParam, UnfulfilledDealReport> {

    private final Imdg<ExecutionFond> executionFondImdg;
    private final Imdg<Company> companyImdg;
    private final ReportsServiceSettings reportsServiceSettings;

    public UnfulfilledDealReportBuilder(ImdgProvider imdgProvider, ReportsServiceSettings reportsServiceSettings) {
        this.reportsServiceSettings = reportsServiceSettings;
        this.executionFondImdg = imdgProvider.getImdg("Map_ExecutionFond", ExecutionFond.class);
        this.companyImdg = imdgProvider.getImdg("Map_Company", Company.class);
    }

    /**
     * Holds the result of the latest collect call; it is null before the first call and is
     * replaced by a new list on each call rather than appended to.
     */
    private List<UnfulfilledDealReport> rows = null;

    @Override
    protected List<UnfulfilledDealReport> getRows() {
        return rows;
    }

    @Override
    public ReportBuilderType getReportType() {
        return ReportBuilderType.UNFULFILLED_DEAL_REPORT;
    }

    @Override
    public ReportKeys getReportKey() {
        return ReportKeys.KS_BR_PFX65_DEALS;
    }

    @Override
    public Class<SessionIdParam> getParamsClass() {
        return SessionIdParam.class;
    }

    @Override
    public Class<UnfulfilledDealReport> getReportClass() {
        return UnfulfilledDealReport.class;
    }

    @Override
    protected void collect(SessionIdParam params) {
        ImdgPredicateBuilder pb = executionFondImdg.predicateBuilder();
        // A match needs a non-null session id and DENIED coverage status. Its side must equal the
        // sell key of either Side or MoneyFlowSide, since the or-clause accepts either enum's key.
        // Its market must be in the configured class codes, which are converted to an array for
        // the in-clause.
        ImdgPredicate predicate = pb.and(
                pb.notNull("sessionId"),
                pb.equals("coverageStatus", Allowed.DENIED.getKey()),
                pb.or(
                    pb.equals("side", Side.SELL.getKey()),
                    pb.equals("side", MoneyFlowSide.SELL.getKey())
                ),
                pb.in("market", reportsServiceSettings.getPfxClassCodes().toArray(new String[] {}))
        );
        Collection<ExecutionFond> executionFonds = executionFondImdg.getCollectionObjectsByPredicate(predicate);

        log.debug("Found {} ExecutionFond by query: {}", executionFonds.size(), predicate);

        // Each execution yields at most one row, so the match count is an upper bound for the list
        // capacity.
        int cap = executionFonds.size();
        rows = new ArrayList<>(cap);
        for (ExecutionFond executionFond : executionFonds) {
            try {
                var company = companyImdg.getSingleObjectByID(executionFond.getCompanyId());
                // A missing company is logged as a warning before the execution is skipped,
                // whereas an inactive company below is skipped without logging.
                if (company == null) {
                    log.warn("For execution id = {} company with id = {} not found, execution was skipped",
                            executionFond.getId(), executionFond.getCompanyId());
                    continue;
                }
                if (!WorkflowStatus.Active.equalsByKey(company.getWorkflowStatus())) {
                    continue;
                }

                UnfulfilledDealReport unfulfilledDealReport = new UnfulfilledDealReport();
                // Only symbol, exchange execution id, trading date, settlement code and settlement
                // amount go into the row; no company data is written.
                unfulfilledDealReport.setSecurityId(executionFond.getSecuritySymbol());
                unfulfilledDealReport.setTradeNo(executionFond.getExchangeExecutionId());
                unfulfilledDealReport.setTradeDate(executionFond.getTradingDate());
                unfulfilledDealReport.setSettleCode(executionFond.getSettlementCode());
                unfulfilledDealReport.setValue(executionFond.getSettlementAmount());
                rows.add(unfulfilledDealReport);
            } catch (Throwable e) {
                log.error("Can't create report row for execution_fond (id = %d), skipped"
                        .formatted(executionFond.getId()), e);
            }
        }
    }


}
