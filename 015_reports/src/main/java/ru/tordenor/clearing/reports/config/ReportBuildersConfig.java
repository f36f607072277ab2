/*
 * Groups the report builder beans into four lookup maps keyed by ReportBuilderType, each published
 * under its own bean name so consumers can inject the one they need by qualifier. The component
 * scan registers the builders under the builders package, and Spring passes them to these methods
 * as parameters. Two maps are typed by parameter kind: builders that take no parameters and
 * builders that take a session id. The GREP, GREF and GRET maps use wildcards and may mix both
 * kinds. A key maps to a list so that one report type can be produced by several builders, as the
 * executed-deal report shows.
 */
package ru.tordenor.clearing.reports.config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

import ru.tordenor.clearing.reports.builders.CSVReportBuilder;
import ru.tordenor.clearing.reports.builders.EmptyParams;
import ru.tordenor.clearing.reports.builders.SessionIdParam;
import ru.tordenor.clearing.reports.builders.bp.ExecutedDealReportBuilder_INFTYPE_1;
import ru.tordenor.clearing.reports.builders.bp.ExecutedDealReportBuilder_INFTYPE_2;
import ru.tordenor.clearing.reports.builders.bp.ExecutedDealReportBuilder_INFTYPE_3;
import ru.tordenor.clearing.reports.builders.bp.ExecutedDealReportBuilder_INFTYPE_4;
import ru.tordenor.clearing.reports.builders.bp.UnfulfilledDealReportBuilder;
import ru.tordenor.clearing.reports.builders.ks.KSCommissionTradesReportBuilder;
import ru.tordenor.clearing.reports.builders.ks.KSRepCashNettoReportBuilder;
import ru.tordenor.clearing.reports.builders.ks.KSRepCashRegisterSumsReportBuilder;
import ru.tordenor.clearing.reports.builders.ks.KSRepCashRegistersReportBuilder;
import ru.tordenor.clearing.reports.builders.ks.KSRepDepoNettoReportBuilder;
import ru.tordenor.clearing.reports.builders.ks.KSRepDepoRegisterQuantitiesReportBuilder;
import ru.tordenor.clearing.reports.builders.ks.KSRepDepoRegistersReportBuilder;
import ru.tordenor.clearing.reports.builders.ks.KSRepFirmDetailsReportBuilder;
import ru.tordenor.clearing.reports.builders.ks.KSRepTradesReportBuilder;
import ru.tordenor.clearing.reports.builders.ks.KSSessionListReportBuilder;
import ru.tordenor.platform.enumeration.ReportBuilderType;

@Configuration
@ComponentScan(basePackages = "ru.tordenor.clearing.reports.builders")
public class ReportBuildersConfig {

    /**
     * Holds the eight report types whose builders need no input. The EmptyParams type argument is
     * checked at compile time, so adding a builder that expects a session id here fails to
     * compile; such a builder belongs in the next map. KS_REP_FIRM_DETAILS appears in this map and
     * in none of the other three.
     */
    @Bean("reportBuildersWithoutParams")
    public Map<ReportBuilderType, List<CSVReportBuilder<EmptyParams, ?>>> reportBuildersWithoutParams(
        KSRepCashRegistersReportBuilder ksRepCashRegistersReportBuilder,
        KSRepCashRegisterSumsReportBuilder ksRepCashRegisterSumsReportBuilder,
        KSRepDepoRegistersReportBuilder ksRepDepoRegistersReportBuilder,
        KSRepDepoRegisterQuantitiesReportBuilder ksRepDepoRegisterQuantitiesReportBuilder,
        KSRepTradesReportBuilder ksRepTradesReportBuilder,
        KSSessionListReportBuilder ksSessionListReportBuilder,
        KSCommissionTradesReportBuilder ksCommissionTradesReportBuilder,
        KSRepFirmDetailsReportBuilder ksRepFirmDetailsReportBuilder
        ) {

        // The bean itself is a plain mutable HashMap. Each value comes from List.of, which cannot
        // be changed afterwards and rejects null elements.
        var resultMap = new HashMap<ReportBuilderType, List<CSVReportBuilder<EmptyParams, ?>>>();

        // Each type is put exactly once. A second put with the same key would silently replace the
        // earlier list.
        resultMap.put(ReportBuilderType.KS_REP_CASH_REGISTERS, List.of(ksRepCashRegistersReportBuilder));
        resultMap.put(ReportBuilderType.KS_REP_CASH_REGISTER_SUMS, List.of(ksRepCashRegisterSumsReportBuilder));
        resultMap.put(ReportBuilderType.KS_REP_DEPO_REGISTERS, List.of(ksRepDepoRegistersReportBuilder));
        resultMap.put(ReportBuilderType.KS_REP_DEPO_REGISTER_QUANTITIES, List.of(ksRepDepoRegisterQuantitiesReportBuilder));
        resultMap.put(ReportBuilderType.KS_REP_TRADES, List.of(ksRepTradesReportBuilder));
        resultMap.put(ReportBuilderType.KS_SESSION_LIST, List.of(ksSessionListReportBuilder));
        resultMap.put(ReportBuilderType.KS_COMMISSION_TRADES, List.of(ksCommissionTradesReportBuilder));
        resultMap.put(ReportBuilderType.KS_REP_FIRM_DETAILS, List.of(ksRepFirmDetailsReportBuilder));

        return resultMap;
    }

    /**
     * Holds the four report types whose builders take a SessionIdParam, and the type argument
     * restricts entries to such builders at compile time. The cash and depo netto builders also
     * appear in the GREP and GREF maps, where the wildcard type hides this requirement from
     * callers.
     */
    @Bean("reportBuildersWithSessionIdParam")
    public Map<ReportBuilderType, List<CSVReportBuilder<SessionIdParam, ?>>> reportBuildersWithSessionIdParam(
        ExecutedDealReportBuilder_INFTYPE_1 executedDealReportBuilder_inftype_1,
        ExecutedDealReportBuilder_INFTYPE_2 executedDealReportBuilder_inftype_2,
        ExecutedDealReportBuilder_INFTYPE_3 executedDealReportBuilder_inftype_3,
        ExecutedDealReportBuilder_INFTYPE_4 executedDealReportBuilder_inftype_4,
        UnfulfilledDealReportBuilder unfulfilledDealReportBuilder,
        KSRepCashNettoReportBuilder ksRepCashNettoReportBuilder,
        KSRepDepoNettoReportBuilder ksRepDepoNettoReportBuilder
    ) {

        var resultMap = new HashMap<ReportBuilderType, List<CSVReportBuilder<SessionIdParam, ?>>>();

        // The executed-deal report is the only key in this map backed by several builders, one per
        // INFTYPE variant. List.of keeps the order 1 to 4, so a caller iterating the list visits
        // them in that sequence.
        resultMap.put(ReportBuilderType.EXECUTED_DEAL_REPORT, List.of(
            executedDealReportBuilder_inftype_1,
            executedDealReportBuilder_inftype_2,
            executedDealReportBuilder_inftype_3,
            executedDealReportBuilder_inftype_4
        ));

        resultMap.put(ReportBuilderType.UNFULFILLED_DEAL_REPORT, List.of(unfulfilledDealReportBuilder));
        resultMap.put(ReportBuilderType.KS_REP_CASH_NETTO, List.of(ksRepCashNettoReportBuilder));
        resultMap.put(ReportBuilderType.KS_REP_DEPO_NETTO, List.of(ksRepDepoNettoReportBuilder));

        return resultMap;
    }

    /**
     * Nine report types are held here. The wildcard element type lets the no-parameter builders
     * share one map with the two netto builders that take a session id. A consumer must therefore
     * pick the right parameter object for each builder itself. The key set matches the GREF map
     * exactly. It differs from the no-parameter map by adding the two netto types and leaving out
     * firm details.
     */
    @Bean("reportBuildersForGREP")
    public Map<ReportBuilderType, List<CSVReportBuilder<?, ?>>> reportBuildersForGREP(
        KSRepCashRegistersReportBuilder ksRepCashRegistersReportBuilder,
        KSRepCashRegisterSumsReportBuilder ksRepCashRegisterSumsReportBuilder,
        KSRepDepoRegistersReportBuilder ksRepDepoRegistersReportBuilder,
        KSRepDepoRegisterQuantitiesReportBuilder ksRepDepoRegisterQuantitiesReportBuilder,
        KSRepTradesReportBuilder ksRepTradesReportBuilder,
        KSRepCashNettoReportBuilder ksRepCashNettoReportBuilder,
        KSRepDepoNettoReportBuilder ksRepDepoNettoReportBuilder,
        KSSessionListReportBuilder ksSessionListReportBuilder,
        KSCommissionTradesReportBuilder ksCommissionTradesReportBuilder) {

        var resultMap = new HashMap<ReportBuilderType, List<CSVReportBuilder<?, ?>>>();

        resultMap.put(ReportBuilderType.KS_REP_CASH_REGISTERS, List.of(ksRepCashRegistersReportBuilder));
        resultMap.put(ReportBuilderType.KS_REP_CASH_REGISTER_SUMS, List.of(ksRepCashRegisterSumsReportBuilder));
        resultMap.put(ReportBuilderType.KS_REP_DEPO_REGISTERS, List.of(ksRepDepoRegistersReportBuilder));
        resultMap.put(ReportBuilderType.KS_REP_DEPO_REGISTER_QUANTITIES, List.of(ksRepDepoRegisterQuantitiesReportBuilder));
        resultMap.put(ReportBuilderType.KS_REP_TRADES, List.of(ksRepTradesReportBuilder));
        resultMap.put(ReportBuilderType.KS_REP_CASH_NETTO, List.of(ksRepCashNettoReportBuilder));
        resultMap.put(ReportBuilderType.KS_REP_DEPO_NETTO, List.of(ksRepDepoNettoReportBuilder));
        resultMap.put(ReportBuilderType.KS_SESSION_LIST, List.of(ksSessionListReportBuilder));
        resultMap.put(ReportBuilderType.KS_COMMISSION_TRADES, List.of(ksCommissionTradesReportBuilder));

        return resultMap;
    }

    /**
     * Built from the same nine types and builder parameters as the GREP map, entry for entry. A
     * change to one of these two methods has to be repeated by hand in the other.
     */
    @Bean("reportBuildersForGREF")
    public Map<ReportBuilderType, List<CSVReportBuilder<?, ?>>> reportBuildersForGREF(
        KSRepCashRegistersReportBuilder ksRepCashRegistersReportBuilder,
        KSRepCashRegisterSumsReportBuilder ksRepCashRegisterSumsReportBuilder,
        KSRepDepoRegistersReportBuilder ksRepDepoRegistersReportBuilder,
        KSRepDepoRegisterQuantitiesReportBuilder ksRepDepoRegisterQuantitiesReportBuilder,
        KSRepTradesReportBuilder ksRepTradesReportBuilder,
        KSRepCashNettoReportBuilder ksRepCashNettoReportBuilder,
        KSRepDepoNettoReportBuilder ksRepDepoNettoReportBuilder,
        KSSessionListReportBuilder ksSessionListReportBuilder,
        KSCommissionTradesReportBuilder ksCommissionTradesReportBuilder
    ) {

        var resultMap = new HashMap<ReportBuilderType, List<CSVReportBuilder<?, ?>>>();

        resultMap.put(ReportBuilderType.KS_REP_CASH_REGISTERS, List.of(ksRepCashRegistersReportBuilder));
        resultMap.put(ReportBuilderType.KS_REP_CASH_REGISTER_SUMS, List.of(ksRepCashRegisterSumsReportBuilder));
        resultMap.put(ReportBuilderType.KS_REP_DEPO_REGISTERS, List.of(ksRepDepoRegistersReportBuilder));
        resultMap.put(ReportBuilderType.KS_REP_DEPO_REGISTER_QUANTITIES, List.of(ksRepDepoRegisterQuantitiesReportBuilder));
        resultMap.put(ReportBuilderType.KS_REP_TRADES, List.of(ksRepTradesReportBuilder));
        resultMap.put(ReportBuilderType.KS_REP_CASH_NETTO, List.of(ksRepCashNettoReportBuilder));
        resultMap.put(ReportBuilderType.KS_REP_DEPO_NETTO, List.of(ksRepDepoNettoReportBuilder));
        resultMap.put(ReportBuilderType.KS_SESSION_LIST, List.of(ksSessionListReportBuilder));
        resultMap.put(ReportBuilderType.KS_COMMISSION_TRADES, List.of(ksCommissionTradesReportBuilder));

        return resultMap;
    }

    /**
     * Holds only the executed-deal and unfulfilled-deal reports, both session-id builders. Unlike
     * the session-id map, it leaves out the netto reports, and the wildcard type again leaves
     * parameter matching to the caller.
     */
    @Bean("reportBuildersForGRET")
    public Map<ReportBuilderType, List<CSVReportBuilder<?, ?>>> reportBuildersForGRET(
        ExecutedDealReportBuilder_INFTYPE_1 executedDealReportBuilder_inftype_1,
        ExecutedDealReportBuilder_INFTYPE_2 executedDealReportBuilder_inftype_2,
        ExecutedDealReportBuilder_INFTYPE_3 executedDealReportBuilder_inftype_3,
        ExecutedDealReportBuilder_INFTYPE_4 executedDealReportBuilder_inftype_4,
        UnfulfilledDealReportBuilder unfulfilledDealReportBuilder) {

        var resultMap = new HashMap<ReportBuilderType, List<CSVReportBuilder<?, ?>>>();

        resultMap.put(ReportBuilderType.EXECUTED_DEAL_REPORT, List.of(
            executedDealReportBuilder_inftype_1,
            executedDealReportBuilder_inftype_2,
            executedDealReportBuilder_inftype_3,
            executedDealReportBuilder_inftype_4
        ));

        resultMap.put(ReportBuilderType.UNFULFILLED_DEAL_REPORT, List.of(unfulfilledDealReportBuilder));

        return resultMap;
    }
}
