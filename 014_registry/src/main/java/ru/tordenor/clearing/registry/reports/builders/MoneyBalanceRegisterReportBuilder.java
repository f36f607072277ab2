/*
 * Turns registry balance history events into money balance report rows, keeping a row only when an
 * account's balance differs from the last one seen for that account on the same day. buildReport
 * creates a fresh map of previous balances and runs the inherited flow. That flow sorts events by
 * event time and calls toRow on each in turn, and toRow asks putAndVerifyPreviousValues whether to
 * keep the row. The map is shared instance state, so buildReport is synchronized and two runs on
 * one instance never overlap.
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
import ru.tordenor.clearing.registry.reports.report.MoneyBalanceRegisterReport;

@Component
public class MoneyBalanceRegisterReportBuilder extends XLSXReportBuilder<MoneyBalanceRegisterReport, RegistryHistory> {
	private final static DateTimeFormatter yyyyMMddFormat = DateTimeFormatter.ofPattern("yyyyMMdd");
	/**
	 * Maps (registry id, event date) to the last balance kept; it is non-null only while
	 * buildReport runs, so toRow and putAndVerifyPreviousValues work only inside that call.
	 */
	private Map<Pair<Long, LocalDate>, BigDecimal> previousValues;

	@Override
	protected String reportName() {
		return "money_register";
	}

	@Override
	protected Class<MoneyBalanceRegisterReport> getReportClass() {
		return MoneyBalanceRegisterReport.class;
	}

	@Override
	protected MoneyBalanceRegisterReport toRow(RegistryHistory registryHistory) {
		Registry input = registryHistory.getObject();
		// The event instant is read in the JVM default zone, so the day bucket and the report
		// number depend on that zone.
		LocalDateTime nowTime = LocalDateTime.ofInstant(registryHistory.getEventTime(), ZoneId.systemDefault());
		LocalDate now = nowTime.toLocalDate();
		MoneyBalanceRegisterReport entity = new MoneyBalanceRegisterReport();
		entity.setHouseName(registryHistory.getHouseName());
		// All rows of one day get the same number, the date formatted as yyyyMMdd.
		entity.setNumber(yyyyMMddFormat.format(now));
		entity.setDate(now);
		entity.setTime(nowTime);
		entity.setCurrency("RUR");
		entity.setCompany(input.getShortName());
		AccountType accountType = IEnumKey.getEnumByKey(AccountType.class, input.getAccountType());
		entity.setAccount(input.getAccount());
		entity.setSum(input.getBalance());
		// The row is built first and then dropped on no change; for one id on one day, balances
		// 100, 100, 150 give rows for 100 and 150 only.
		if (!putAndVerifyPreviousValues(now, input.getId(), input.getBalance())) {
			//не изменилось, в отчет не добавляем
			//т.е. нужно не добавлять пустые. Чтобы в итоговом отчете были записи только когда что-то поменялось
			return null;
		}

		return entity;
	}

	/**
	 * Returns true and stores the value when the key is new or the value differs; BigDecimal
	 * equality counts scale, so 100 after 100.00 counts as a change.
	 */
	boolean putAndVerifyPreviousValues(LocalDate keyDate, Long keyId, BigDecimal value) {
		ImmutablePair<Long, LocalDate> pair = new ImmutablePair<>(keyId, keyDate);
		// если есть такое значение, надо проверить, что поменялось значение счета
		if (previousValues.containsKey(pair)) {
			if (Objects.equals(previousValues.get(pair), value)) {
				return false;
			}
		}
		// если еще нет такого значения или поменялось значение, то записываем
		previousValues.put(pair, value);
		return true;
	}

	@Override
	public synchronized File buildReport(Collection<RegistryHistory> inputObj, File outFolder) {
		// A new map per run stops balances from an earlier run from hiding rows, and the finally
		// block clears it even when building fails.
		previousValues = new HashMap<>();
		try {
			return super.buildReport(inputObj, outFolder);
		} finally {
			previousValues = null;
		}
	}


	@Override
	protected Collection<RegistryHistory> sortInput(Collection<RegistryHistory> input) {
		// Ascending event time makes "previous" mean the earlier event when toRow compares
		// balances.
		return input.stream().sorted(Comparator.comparing(BusinessEvent::getEventTime)).collect(Collectors.toList());
	}
}
