/*
 * Carries payment instructions between PAYMENT_INSTRUCTION and Map_PaymentInstruction. Each
 * instruction has a credit leg and a debit leg, each with its own amount, account id, CS account,
 * leg account, direction, currency code and security id, plus party, bank, date, status and
 * session columns. getFields lists thirty columns; objectReader fills a PaymentInstruction by
 * column name, and objectToField returns thirty values in that list's order. On read, timestamps
 * become Instant and plain dates LocalDate through base helpers; on write, TimeUtil converts them
 * back.
 */
package ru.tordenor.clearing.imdg.object;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.payment.PaymentInstruction;
import ru.tordenor.clearing.imdg.base.TemplateMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class PaymentInstructionMapStore extends TemplateMapStore<PaymentInstruction> {
    public PaymentInstructionMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_PaymentInstruction";
    }

    @Override
    public String getTableName() {
        return "PAYMENT_INSTRUCTION";
    }

    @Override
    public String[] getFields() {
        // The list is grouped by kind, not by leg. It has both amounts, then the three credit
        // account columns, then the three debit account columns, then both directions, both
        // currency codes and both security ids. objectToField follows the same sequence, so moving
        // an entry here means moving its value there too.
        String fields[] = {"ID"
                ,"SENDER_ID"
                ,"ADDRESSEE_ID"
                ,"PAYEE_BIC"
                ,"ADRESSEE_BIC"
                ,"PAYEE_BANK_NAME"
                ,"ADDRESSEE_BANK_NAME"
                ,"PAYMENT_DATE"
                ,"PAYMENT_PURPOSE"
                ,"SETTLEMENT_DATE"
                ,"CREDIT_LEG_AMOUNT"
                ,"DEBIT_LEG_AMOUNT"
                ,"CREDIT_LEG_ACCOUNT_ID"
                ,"CREDIT_CS_ACCOUNT"
                ,"CREDIT_LEG_ACCOUNT"
                ,"DEBIT_LEG_ACCOUNT_ID"
                ,"DEBIT_CS_ACCOUNT"
                ,"DEBIT_LEG_ACCOUNT"
                ,"CREDIT_LEG_DIRECTION"
                ,"DEBIT_LEG_DIRECTION"
                ,"CREDIT_LEG_CURRENCY_CODE"
                ,"DEBIT_LEG_CURRENCY_CODE"
                ,"CREDIT_LEG_SECURITY_ID"
                ,"DEBIT_LEG_SECURITY_ID"
                ,"TRANSACTION_STATUS"
                ,"DOCUMENT_NUMBER"
                ,"CREATED_AT"
                ,"UPDATED_AT"
                ,"CLEARING_DATE"
                ,"SESSION_ID"
        };
        return fields;
    }

    @Override
    public PaymentInstruction objectReader(ResultSet resultSet) throws SQLException {
        PaymentInstruction object = new PaymentInstruction();
        object.setId(resultSet.getObject("ID", Long.class));
        object.setSenderId(resultSet.getObject("SENDER_ID", Long.class));
        object.setAddresseeId(resultSet.getObject("ADDRESSEE_ID", Long.class));
        object.setPayeeBic(resultSet.getObject("PAYEE_BIC", String.class));
        object.setAdresseeBic(resultSet.getObject("ADRESSEE_BIC", String.class));
        object.setPayeeBankName(resultSet.getObject("PAYEE_BANK_NAME", String.class));
        object.setAddresseeBankName(resultSet.getObject("ADDRESSEE_BANK_NAME", String.class));
        // PAYMENT_DATE is a timestamp read as Instant, while SETTLEMENT_DATE on the next line is a
        // plain date read as LocalDate; on write they go through toDateFromInstant and
        // toDateFromLocalDate.
        object.setPaymentDate(getInstantFromTimestamp(resultSet, "PAYMENT_DATE"));
        object.setPaymentPurpose(resultSet.getObject("PAYMENT_PURPOSE", String.class));
        object.setSettlementDate(getLocalDateFromSqlDate(resultSet, "SETTLEMENT_DATE"));
        // Both leg amounts are BigDecimal, and a leg amount left NULL in the table arrives as
        // null, not zero, so callers can tell a missing amount from a zero amount.
        object.setCreditLeg_amount(resultSet.getObject("CREDIT_LEG_AMOUNT", BigDecimal.class));
        object.setDebitLeg_amount(resultSet.getObject("DEBIT_LEG_AMOUNT", BigDecimal.class));
        // Each leg has a numeric account id plus two string account columns, the CS account and
        // the leg account, each read as stored.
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
        // The security ids of the two legs are read as nullable Long, apart from the currency code
        // columns above.
        object.setCreditLeg_securityId(resultSet.getObject("CREDIT_LEG_SECURITY_ID", Long.class));
        object.setDebitLeg_securityId(resultSet.getObject("DEBIT_LEG_SECURITY_ID", Long.class));
        object.setTransactionStatus(resultSet.getObject("TRANSACTION_STATUS", String.class));
        object.setDocumentNumber(resultSet.getObject("DOCUMENT_NUMBER", String.class));
        // Same timestamp handling as PAYMENT_DATE: CREATED_AT and UPDATED_AT become Instant and
        // CLEARING_DATE becomes a LocalDate.
        object.setCreated(getInstantFromTimestamp(resultSet, "CREATED_AT"));
        object.setUpdated(getInstantFromTimestamp(resultSet, "UPDATED_AT"));
        object.setClearingDate(getLocalDateFromSqlDate(resultSet, "CLEARING_DATE"));
        // SESSION_ID, the last column, is read as a nullable Long.
        object.setSessionId(resultSet.getObject("SESSION_ID", Long.class));
        return object;
    }

    @Override
    public Object[] objectToField(PaymentInstruction object) {
        // Thirty values at the same positions as getFields; for example, index 7 is PAYMENT_DATE
        // after toDateFromInstant and index 29 is SESSION_ID.
        Object[] args = {
                object.getId()
                ,object.getSenderId()
                ,object.getAddresseeId()
                ,object.getPayeeBic()
                ,object.getAdresseeBic()
                ,object.getPayeeBankName()
                ,object.getAddresseeBankName()
                ,TimeUtil.toDateFromInstant(object.getPaymentDate())
                ,object.getPaymentPurpose()
                ,TimeUtil.toDateFromLocalDate(object.getSettlementDate())
                ,object.getCreditLeg_amount()
                ,object.getDebitLeg_amount()
                ,object.getCreditLeg_accountId()
                ,object.getCredit_csAccount()
                ,object.getCreditLeg_account()
                ,object.getDebitLeg_accountId()
                ,object.getDebit_csAccount()
                ,object.getDebitLeg_account()
                ,object.getCreditLeg_direction()
                ,object.getDebitLeg_direction()
                ,object.getCreditLeg_currencyCode()
                ,object.getDebitLeg_currencyCode()
                ,object.getCreditLeg_securityId()
                ,object.getDebitLeg_securityId()
                ,object.getTransactionStatus()
                ,object.getDocumentNumber()
                ,TimeUtil.toDateFromInstant(object.getCreated())
                ,TimeUtil.toDateFromInstant(object.getUpdated())
                ,TimeUtil.toDateFromLocalDate(object.getClearingDate())
                ,object.getSessionId()
        };
        return args;
    }
}
