/*
 * Flattens each BankAccountHistory event into a 19-value row for BANK_ACCOUNT_HISTORY. The row
 * holds four event fields followed by fifteen bank-account attributes such as bank code,
 * correspondent account, IBAN, SWIFT code and tax identifiers.
 */
package ru.tordenor.clearing.imdg.businessevent;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.account.BankAccount;
import ru.zennonia.classes.statics.data.account.BankAccountHistory;
import ru.tordenor.clearing.imdg.base.TemplateEventMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class BankAccountHistoryMapStore extends TemplateEventMapStore<BankAccountHistory> {

    public BankAccountHistoryMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_BankAccountHistory";
    }

    @Override
    public String getTableName() {
        return "BANK_ACCOUNT_HISTORY";
    }

    @Override
    public String[] getFields() {
        // Nineteen columns; objectToField must return exactly this many, in this order, with
        // EVENT_TYPE ahead of EVENT_USER_ID.
        return new String[]{
                "ID", "EVENT_TIME", "EVENT_TYPE", "EVENT_USER_ID", "BANK_ACCOUNT_ID",
                "ACCOUNT_ID", "BANK_IDENTIFICATION_CODE", "BANK_NAME", "CORRESPONDENT_ACCOUNT", "CORRESPONDENT_ACCOUNT_NAME",
                "CURRENCY", "DESTINATION", "IBAN", "INTERNATIONAL_TRANSFER_SIGN", "SWIFT_CODE",
                "TAXPAYER_IDENTIFICATION_NUMBER", "TAX_REGISTRATION_REASON_CODE", "ACCOUNT", "COMPANY_ID"
        };
    }

    @Override
    public Object[] objectToField(BankAccountHistory historyLog) {
        // Only the event time is converted through TimeUtil. The bank account has no created or
        // updated column here, and each other value is passed as its getter returns it: 4 event
        // values plus 15 account values.
        BankAccount object = historyLog.getObject();

        return new Object[]{
                historyLog.getId(), TimeUtil.toDateFromInstant(historyLog.getEventTime()),
                historyLog.getEventType(), historyLog.getUserId(), object.getId(),
                object.getAccountId(), object.getBankIdentificationCode(), object.getBankName(),
                object.getCorrespondentAccount(),
                object.getCorrespondentAccountName(), object.getCurrency(), object.getDestination(), object.getIban(),
                object.getInternationalTransferSign(),
                object.getSwiftCode(), object.getTaxpayerIdentificationNumber(), object.getTaxRegistrationReasonCode(),
                object.getAccount(), object.getCompanyId()
        };
    }
}
