/*
 * Turns each payment instruction into one row of the rdc register spreadsheet by copying fields,
 * with no filtering and no sortInput override in this class. The sender and addressee accounts
 * come from the credit-leg and debit-leg account strings, while the amount is the credit leg's.
 */
package ru.tordenor.clearing.registry.reports.builders;

import java.time.LocalDateTime;
import java.time.ZoneId;

import org.springframework.stereotype.Component;

import ru.tordenor.clearing.registry.reports.bean.PaymentInstruction;
import ru.tordenor.clearing.registry.reports.report.DepoPaymentInstructionRegisterReport;

@Component
public class DepoPaymentInstructionBuilder extends XLSXReportBuilder<DepoPaymentInstructionRegisterReport, PaymentInstruction> {

    @Override
    protected String reportName() {
        return "rdc_register";
    }

    @Override
    protected DepoPaymentInstructionRegisterReport toRow(PaymentInstruction input) {
        DepoPaymentInstructionRegisterReport entity = new DepoPaymentInstructionRegisterReport();

        if (input.getSessionId() != null) {
            entity.setNumber(input.getSessionId());
        } else {
            // без сессии номером служит id поручения
            entity.setNumber(input.getId());
        }

        entity.setDate(input.getClearingDate());
        if (input.getCreated() != null) {
            // Converted with the JVM default zone; when created is null the row's time is left
            // unset rather than failing.
            entity.setTime(LocalDateTime.from(input.getCreated().atZone(ZoneId.systemDefault())));
        }
        entity.setAccountSender(input.getCreditLegAccountStr());
        entity.setAccountAddressee(input.getDebitLegAccountStr());
        entity.setAddressee(input.getAddressee());
        entity.setCodeAddressee(input.getAddresseeClearingCode());
        entity.setSender(input.getSender());
        entity.setCodeSender(input.getSenderClearingCode());
        entity.setSecurity(input.getSecurity());
        // The debit-leg amount is not reported.
        entity.setAmount(input.getCreditLeg_amount());

        return entity;

    }

    @Override
    protected Class<DepoPaymentInstructionRegisterReport> getReportClass() {
        return DepoPaymentInstructionRegisterReport.class;
    }

}
