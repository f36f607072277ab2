/*
 * Chooses the executions for the fourth report type of this family: sell-side records in the
 * configured markets that settle today and whose coverage status equals the key of Allowed.DENIED.
 * There is no condition on session id or trading date. Row building comes from the shared base
 * class.
 */
package ru.tordenor.clearing.reports.builders.bp;

import java.time.LocalDate;
import java.util.Collection;

import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.execution.ExecutionFond;
import ru.tordenor.clearing.reports.builders.SessionIdParam;
import ru.tordenor.clearing.reports.config.settings.ReportsServiceSettings;
import ru.tordenor.platform.enumeration.Allowed;
import ru.tordenor.platform.enumeration.MoneyFlowSide;
import ru.tordenor.platform.enumeration.ReportKeys;
import ru.tordenor.platform.enumeration.Side;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;

/**
 * A Spring component, selected among the builders by its report key.
 */
@Component
public class ExecutedDealReportBuilder_INFTYPE_4 extends ExecutedDealReportBuilderCommon<SessionIdParam> {

    public ExecutedDealReportBuilder_INFTYPE_4(ImdgProvider imdgProvider,
                                               ReportsServiceSettings reportsServiceSettings) {
        super(imdgProvider, reportsServiceSettings);
    }

    @Override
    public ReportKeys getReportKey() {
        return ReportKeys.KS_BR_PFX64_INFTYPE_4;
    }

    @Override
    public Class<SessionIdParam> getParamsClass() {
        return SessionIdParam.class;
    }

    @Override
    protected Collection<ExecutionFond> getExecutionFondsForReport(SessionIdParam reportParams) {
        ImdgPredicateBuilder pb = executionFondImdg.predicateBuilder();
        // Coverage is matched against the key of Allowed.DENIED rather than a CoverageStatus
        // constant as in the first two types, so the stored value has to equal that key.
        return executionFondImdg.getCollectionObjectsByPredicate(
                pb.and(new ImdgPredicate[]{
                        pb.equals("coverageStatus", Allowed.DENIED.getKey()),
                        pb.equals("settlementDate", LocalDate.now()),
                        pb.or(
                                pb.equals("side", Side.SELL.getKey()),
                                pb.equals("side", MoneyFlowSide.SELL.getKey())
                        ),
                        pb.in("market", reportsServiceSettings.getPfxClassCodes().toArray(String[]::new))
                })
        );
    }

}
