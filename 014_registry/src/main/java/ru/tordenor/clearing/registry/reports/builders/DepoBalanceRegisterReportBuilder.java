/*
 * Builds the security register spreadsheet from registry history events. sortInput orders the
 * events by event time, and toRow writes one row per event on a Depo account, dated with the
 * event's local date and time. buildReport creates a map from (registry id, local date) to the
 * last balance seen and drops it afterwards. toRow uses this map to skip an event whose balance
 * equals the last one for that key, so toRow works only inside buildReport.
 */
package ru.tordenor.clearing.registry.reports.builders;

import java.io.File;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.springframework.stereotype.Component;

import ru.tordenor.clearing.registry.reports.bean.BusinessEvent;
import ru.tordenor.clearing.registry.reports.bean.Registry;
import ru.tordenor.clearing.registry.reports.bean.RegistryHistory;
import ru.tordenor.clearing.registry.reports.loaders.helpers.AccountType;
import ru.tordenor.clearing.registry.reports.loaders.helpers.IEnumKey;
import ru.tordenor.clearing.registry.reports.report.DepoBalanceRegisterReport;

@Component
public class DepoBalanceRegisterReportBuilder extends XLSXReportBuilder<DepoBalanceRegisterReport, RegistryHistory> {

    private final static DateTimeFormatter yyyyMMddFormat = DateTimeFormatter.ofPattern("yyyyMMdd");
    /**
     * Null outside buildReport, so a Depo row built through toRow alone throws
     * NullPointerException in putAndVerifyPreviousValues.
     */
    private Map<Pair<Long, LocalDate>, BigDecimal> previousValues;

    @Override
    protected String reportName()
    {
        return "security_register";
    }

    @Override
    protected Class<DepoBalanceRegisterReport> getReportClass()
    {
        return DepoBalanceRegisterReport.class;
    }

    @Override
    protected DepoBalanceRegisterReport toRow(RegistryHistory registryHistory)
    {
        Registry input = registryHistory.getObject();
        // Uses the JVM default zone, so the row date, and the duplicate key with it, depends on
        // the server's zone.
        LocalDateTime nowTime = LocalDateTime.ofInstant(registryHistory.getEventTime(), ZoneId.systemDefault());
        LocalDate now = nowTime.toLocalDate();
        DepoBalanceRegisterReport entity = new DepoBalanceRegisterReport();

        AccountType accountType = IEnumKey.getEnumByKey(AccountType.class, input.getAccountType());
        if (accountType != AccountType.Depo) // в отчет попадают только депо-счета
        {
            return null;
        }

        entity.setAccount(input.getAccount());
        // A fixed house name; the history's own houseName field is not read.
        entity.setHouseName("ООО Пример-Депозит");
        entity.setNumber(yyyyMMddFormat.format(now));
        entity.setDate(now);
        entity.setTime(nowTime);
        entity.setCompany(input.getShortName());
        entity.setSecurity(input.getSecuritySymbol());
        entity.setSum(input.getBalance());
        if (!putAndVerifyPreviousValues(now, input.getId(), input.getBalance()))
        {
            return null;
        }

        return entity;
    }

    /**
     * Returns false only when the (id, date) key already holds an equal balance, checked with
     * Objects.equals so that two nulls match; otherwise it stores the value and returns true.
     * Balances 100, 100, 150, 100 for one registry on one day give true, false, true, true,
     * because only the last stored value counts. BigDecimal equality also counts scale, so 100 and
     * 100.00 differ.
     */
    boolean putAndVerifyPreviousValues(LocalDate keyDate, Long keyId, BigDecimal value) {
        Pair<Long, LocalDate> pair = new ImmutablePair<>(keyId, keyDate);

        if (previousValues.containsKey(pair) && Objects.equals(previousValues.get(pair), value)) {
            return false;
        }

        previousValues.put(pair, value);
        return true;
    }

    /**
     * synchronized because previousValues is a single field of a shared component; finally clears
     * it even when the build throws.
     */
    @Override
    public synchronized File buildReport(Collection<RegistryHistory> inputObj, File outFolder)
    {
        // Коллекция необходима что бы удалить равные значения в последовательных событиях
        previousValues = new HashMap<>();
        try
        {
            return super.buildReport(inputObj, outFolder);
        } finally
        {
            previousValues = null;
        }
    }

    @Override
    protected Collection<RegistryHistory> sortInput(Collection<RegistryHistory> input)
    {
        return input.stream().sorted(Comparator.comparing(BusinessEvent::getEventTime)).collect(Collectors.toList());
    }
}
