/*
 * Maps payment instructions onto rows of the payment instruction register, ordered by creation
 * time with undated instructions last. Sorting, row collection and XLSX writing come from the
 * generic base builder; this class only copies fields.
 */
package ru.tordenor.clearing.registry.reports.builders;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Collection;
import java.util.Comparator;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

import ru.tordenor.clearing.registry.reports.bean.BusinessObject;
import ru.tordenor.clearing.registry.reports.bean.PaymentInstruction;
import ru.tordenor.clearing.registry.reports.report.MoneyPaymentInstructionRegisterReport;

@Component
public class MoneyPaymentInstructionRegisterReportBuilder extends XLSXReportBuilder<MoneyPaymentInstructionRegisterReport, PaymentInstruction> {

	@Override
	protected String reportName() {
		return "prc_register";
	}

	@Override
	protected Class<MoneyPaymentInstructionRegisterReport> getReportClass() {
		return MoneyPaymentInstructionRegisterReport.class;
	}

	@Override
	protected MoneyPaymentInstructionRegisterReport toRow(PaymentInstruction input) {
		MoneyPaymentInstructionRegisterReport entity = new MoneyPaymentInstructionRegisterReport();
		// The row number is the session id when one is set, otherwise the instruction's own id.
		if (input.getSessionId() != null) entity.setNumber(input.getSessionId());
		else entity.setNumber(input.getId());
		entity.setDate(input.getClearingDate());
		// With no creation time the time field stays null, and the writer then leaves that cell
		// empty.
		if (input.getCreated() != null)
			entity.setTime(LocalDateTime.from(input.getCreated().atZone(ZoneId.systemDefault())));
		// Sender account, currency and sum come from the credit leg, while the addressee account
		// comes from the debit leg.
		entity.setAccountSender(input.getCreditLegAccountStr());
		entity.setSender(input.getSender());
		entity.setCodeSender(input.getSenderClearingCode());
		entity.setAccountAddressee(input.getDebitLegAccountStr());
		entity.setAddressee(input.getAddressee());
		entity.setCodeAddressee(input.getAddresseeClearingCode());
		entity.setCurrencyCode(input.getCreditLeg_currencyCode());
		entity.setSum(input.getCreditLeg_amount());
		return entity;
	}

	@Override
	protected Collection<PaymentInstruction> sortInput(Collection<PaymentInstruction> input) {
		// nullsLast keeps instructions without a creation time from failing the comparison and
		// puts them at the end.
		return input.stream().sorted(Comparator.comparing(BusinessObject::getCreated, Comparator.nullsLast(Comparator.naturalOrder()))).collect(Collectors.toList());
	}

}
