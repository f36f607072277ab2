/*
 * Turns each registry record into one row of the registry spreadsheet; sortInput orders the
 * records by creation time. Most columns are copied directly, while status and session type use
 * their dictionary forms. Contract and execution number are filled only under conditions.
 */
package ru.tordenor.clearing.registry.reports.builders;

import java.util.Collection;
import java.util.Comparator;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

import ru.tordenor.clearing.registry.reports.bean.BusinessObject;
import ru.tordenor.clearing.registry.reports.bean.Registry;
import ru.tordenor.clearing.registry.reports.report.LiabilitiesRegistryReport;
import ru.tordenor.platform.enumeration.SessionType;

@Component
public class LiabilitiesRegistryReportBuilder extends XLSXReportBuilder<LiabilitiesRegistryReport, Registry>
{

    @Override
    protected String reportName() {
        return "registry";
    }

    @Override
    protected Class<LiabilitiesRegistryReport> getReportClass()
    {
        return LiabilitiesRegistryReport.class;
    }

    @Override
    protected LiabilitiesRegistryReport toRow(Registry input) {
        LiabilitiesRegistryReport entity = new LiabilitiesRegistryReport();
        entity.setShort_name(input.getShortName());
        entity.setClearing_code(input.getClearingCode());
        entity.setAccount(input.getAccount());
        entity.setRegistry_code(input.getRegistryCode());
        entity.setRegistry_status(input.getRegistryStatus_dictionary());
        entity.setSecurity_symbol(input.getSecuritySymbol());
        entity.setBalance(input.getBalance());
        entity.setSettlement_date(input.getSettlementDate());
        // The contract column is left empty for records whose session type matches
        // SessionType.CURR by key.
        if (!SessionType.CURR.equalsByKey(input.getSessionType()))
        {
            entity.setContract(input.getContract());
        }
        entity.setSession_type(input.getSessionType_dictionary());
        // A null group id leaves the execution number empty; otherwise it is written as a decimal
        // string, so 42 becomes "42".
        if (input.getGroupId() != null)
        {
            entity.setExecutionNumber(String.valueOf(input.getGroupId()));
        }
        return entity;
    }

    @Override
    protected Collection<Registry> sortInput(Collection<Registry> input) {
        // A null created value makes this natural-order comparator throw NullPointerException.
        return input.stream()
                .sorted(Comparator.comparing(BusinessObject::getCreated))
                .collect(Collectors.toList());
    }
}
