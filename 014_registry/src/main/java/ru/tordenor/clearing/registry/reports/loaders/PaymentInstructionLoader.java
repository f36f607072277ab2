/*
 * Loads PAYMENT_INSTRUCTION rows for a clearing-date window and fills in each row's credit- and
 * debit-leg account strings. The base loader receives the configured period, sqlQuery expects
 * :startDate and :endDate values, and each row is mapped by fromRS. loadObjects then collects the
 * distinct credit and debit account IDs, reads them from ACCOUNT in one query and copies each
 * account's ACCOUNT value onto the instruction. MoneyInstructionLoader calls this loadObjects
 * first and then filters and enriches its output further.
 */
package ru.tordenor.clearing.registry.reports.loaders;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Component;

import ru.tordenor.clearing.registry.conf.properties.AProperties;
import ru.tordenor.clearing.registry.reports.ReportUtils;
import ru.tordenor.clearing.registry.reports.bean.Account;
import ru.tordenor.clearing.registry.reports.bean.PaymentInstruction;
import ru.tordenor.clearing.registry.reports.loaders.helpers.Account2RowMapper;

@Component
public abstract class PaymentInstructionLoader extends IDBLoader<PaymentInstruction> {
    /**
     * Only the period from the properties is passed on. The JDBC template is shared with the base
     * class as clearingJdbc.
     */
    protected PaymentInstructionLoader(AProperties properties, NamedParameterJdbcTemplate clearingJdbc) {
        super(properties.getPeriod(), clearingJdbc);
    }

    @Override
    public List<PaymentInstruction> loadObjects() {
        List<PaymentInstruction> paymentInstructions = super.loadObjects();
        // An empty window returns a fresh empty list and skips the ACCOUNT query entirely.
        if (paymentInstructions.isEmpty()) {
            log.warn("PaymentInstruction not found.");
            return new ArrayList<>();
        }
        // Credit and debit IDs are merged into one set, so an account used on both legs is queried
        // once, e.g. ID 12 as credit of one instruction and debit of another.
        Collection<Long> allAccountIds = paymentInstructions.stream()
                .map(PaymentInstruction::getCreditLeg_accountId)
                .collect(Collectors.toSet());
        allAccountIds.addAll(paymentInstructions.stream()
                .map(PaymentInstruction::getDebitLeg_accountId)
                .collect(Collectors.toSet()));
        MapSqlParameterSource parameterSource = new MapSqlParameterSource();
        parameterSource.addValue("ids", allAccountIds);
        List<Account> accounts = clearingJdbc.query("select ID, ACCOUNT_TYPE, ACCOUNT from ACCOUNT where ID in (:ids)",
                parameterSource,
                new Account2RowMapper());
        // toMap throws IllegalStateException if two returned rows share an ID.
        Map<Long, Account> accountIdMap = accounts.stream().collect(Collectors.toMap(Account::getId, o -> o));
        for (PaymentInstruction p : paymentInstructions) {
            Account creditLegAccount = accountIdMap.get(p.getCreditLeg_accountId());
            // A missed lookup leaves the account string unset rather than failing, and the
            // instruction is still returned.
            if (creditLegAccount != null) p.setCreditLegAccountStr(creditLegAccount.getAccount());
            Account debitLegAccount = accountIdMap.get(p.getDebitLeg_accountId());
            if (debitLegAccount != null) p.setDebitLegAccountStr(debitLegAccount.getAccount());
        }
        return paymentInstructions;
    }

    @Override
    protected PaymentInstruction fromRS(ResultSet resultSet) throws SQLException {
        PaymentInstruction object = new PaymentInstruction();
        object.setId(resultSet.getObject("ID", Long.class));
        object.setSenderId(resultSet.getObject("SENDER_ID", Long.class));
        object.setAddresseeId(resultSet.getObject("ADDRESSEE_ID", Long.class));
        object.setPayeeBic(resultSet.getObject("PAYEE_BIC", String.class));
        object.setAddresseeBic(resultSet.getObject("ADRESSEE_BIC", String.class));
        object.setPayeeBankName(resultSet.getObject("PAYEE_BANK_NAME", String.class));
        object.setAddresseeBankName(resultSet.getObject("ADDRESSEE_BANK_NAME", String.class));
        object.setPaymentDate(ReportUtils.getInstantFromTimestamp(resultSet, "PAYMENT_DATE"));
        object.setPaymentPurpose(resultSet.getObject("PAYMENT_PURPOSE", String.class));
        object.setSettlementDate(ReportUtils.getLocalDateFromSqlDate(resultSet, "SETTLEMENT_DATE"));
        object.setCreditLeg_amount(resultSet.getObject("CREDIT_LEG_AMOUNT", BigDecimal.class));
        object.setDebitLeg_amount(resultSet.getObject("DEBIT_LEG_AMOUNT", BigDecimal.class));
        object.setCreditLeg_accountId(resultSet.getObject("CREDIT_LEG_ACCOUNT_ID", Long.class));
        object.setCredit_csAccount(resultSet.getObject("CREDIT_CS_ACCOUNT", String.class));
        object.setCreditLeg_account(resultSet.getObject("CREDIT_LEG_ACCOUNT", String.class));
        object.setDebitLeg_accountId(resultSet.getObject("DEBIT_LEG_ACCOUNT_ID", Long.class));
        object.setDebit_csAccount(resultSet.getObject("DEBIT_CS_ACCOUNT", String.class));
        object.setDebitLeg_account(resultSet.getObject("DEBIT_LEG_ACCOUNT", String.class));
        object.setCreditLeg_direction(resultSet.getObject("CREDIT_LEG_DIRECTION", String.class));
        object.setDebitLeg_direction(resultSet.getObject("DEBIT_LEG_DIRECTION", String.class));
        object.setCreditLeg_currencyCode(resultSet.getObject("CREDIT_LEG_CURRENCY_CODE", String.class));
        object.setDebitLeg_currencyCode(resultSet.getObject("DEBIT_LEG_CURRENCY_CODE", String.class));
        object.setCreditLeg_securityId(resultSet.getObject("CREDIT_LEG_SECURITY_ID", Long.class));
        object.setDebitLeg_securityId(resultSet.getObject("DEBIT_LEG_SECURITY_ID", Long.class));
        object.setTransactionStatus(resultSet.getObject("TRANSACTION_STATUS", String.class));
        object.setDocumentNumber(resultSet.getObject("DOCUMENT_NUMBER", String.class));
        object.setCreated(ReportUtils.getInstantFromTimestamp(resultSet, "CREATED_AT"));
        object.setUpdated(ReportUtils.getInstantFromTimestamp(resultSet, "UPDATED_AT"));
        object.setClearingDate(ReportUtils.getLocalDateFromSqlDate(resultSet, "CLEARING_DATE"));
        object.setSessionId(resultSet.getObject("SESSION_ID", Long.class));
        return object;
    }

    @Override
    protected Class<PaymentInstruction> getDBObjectClass() {
        return PaymentInstruction.class;
    }

    @Override
    protected String sqlQuery() {
        // The window is half-open, so a row with CLEARING_DATE equal to endDate falls into the
        // next period, not this one.
        return "select * from PAYMENT_INSTRUCTION where CLEARING_DATE >= :startDate and CLEARING_DATE < :endDate";
    }
}
