/*
 * Chooses the executions for the third report type of this family: sell-side records in the
 * configured markets whose settlement date lies after today. There are no conditions on session
 * id, trading date or coverage status, so this set can include records that the first two types
 * filter out. Rows are built by the shared base class.
 */
package ru.tordenor.clearing.reports.builders.bp;

import java.time.LocalDate;
import java.util.Collection;

import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.execution.ExecutionFond;
import ru.tordenor.clearing.reports.builders.SessionIdParam;
import ru.tordenor.clearing.reports.config.settings.ReportsServiceSettings;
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
public class ExecutedDealReportBuilder_INFTYPE_3 extends ExecutedDealReportBuilderCommon<SessionIdParam> {

    public ExecutedDealReportBuilder_INFTYPE_3(ImdgProvider imdgProvider,
                                               ReportsServiceSettings reportsServiceSettings) {
        super(imdgProvider, reportsServiceSettings);
    }

    @Override
    public ReportKeys getReportKey() {
        return ReportKeys.KS_BR_PFX64_INFTYPE_3;
    }

    @Override
    public Class<SessionIdParam> getParamsClass() {
        return SessionIdParam.class;
    }

    @Override
    protected Collection<ExecutionFond> getExecutionFondsForReport(SessionIdParam reportParams) {
        ImdgPredicateBuilder pb = executionFondImdg.predicateBuilder();
        // Strictly greater, so records settling today are excluded here and only future
        // settlements remain.
        return executionFondImdg.getCollectionObjectsByPredicate(
                pb.and(new ImdgPredicate[]{
                        pb.greater("settlementDate", LocalDate.now()),
                        pb.or(
                                pb.equals("side", Side.SELL.getKey()),
                                pb.equals("side", MoneyFlowSide.SELL.getKey())
                        ),
                        pb.in("market", reportsServiceSettings.getPfxClassCodes().toArray(String[]::new))
                })
        );
    }

}
