/*
 * Chooses the executions for the second report type of this family, with rows built by the shared
 * base class. The filter matches the first type's except that the trading date must equal today,
 * so it keeps same-day trades that also settle today. The other conditions stay the same: a
 * session id is present, the side is sell, coverage is ALWD and the market is in the configured
 * class codes.
 */
package ru.tordenor.clearing.reports.builders.bp;

import java.time.LocalDate;
import java.util.Collection;

import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.execution.ExecutionFond;
import ru.tordenor.clearing.reports.builders.SessionIdParam;
import ru.tordenor.clearing.reports.config.settings.ReportsServiceSettings;
import ru.tordenor.platform.enumeration.CoverageStatus;
import ru.tordenor.platform.enumeration.MoneyFlowSide;
import ru.tordenor.platform.enumeration.ReportKeys;
import ru.tordenor.platform.enumeration.Side;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;

/**
 * A Spring component, found alongside the other builders and selected by its report key.
 */
@Component
public class ExecutedDealReportBuilder_INFTYPE_2 extends ExecutedDealReportBuilderCommon<SessionIdParam> {

    public ExecutedDealReportBuilder_INFTYPE_2(ImdgProvider imdgProvider,
                                               ReportsServiceSettings reportsServiceSettings) {
        super(imdgProvider, reportsServiceSettings);
    }

    @Override
    public ReportKeys getReportKey() {
        return ReportKeys.KS_BR_PFX64_INFTYPE_2;
    }

    @Override
    public Class<SessionIdParam> getParamsClass() {
        return SessionIdParam.class;
    }

    @Override
    protected Collection<ExecutionFond> getExecutionFondsForReport(SessionIdParam reportParams) {
        ImdgPredicateBuilder pb = executionFondImdg.predicateBuilder();
        // Trading date equal to today is the only condition that differs from the first type; both
        // still require settlement today, read from the server clock.
        return executionFondImdg.getCollectionObjectsByPredicate(
                pb.and(new ImdgPredicate[]{
                        pb.notNull("sessionId"),
                        pb.equals("tradingDate", LocalDate.now()),
                        pb.equals("settlementDate", LocalDate.now()),
                        pb.or(
                                pb.equals("side", Side.SELL.getKey()),
                                pb.equals("side", MoneyFlowSide.SELL.getKey())
                        ),
                        pb.equals("coverageStatus", CoverageStatus.ALWD),
                        pb.in("market", reportsServiceSettings.getPfxClassCodes().toArray(String[]::new))
                })
        );
    }

}
