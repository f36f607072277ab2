/*
 * Maps BANK_ACCOUNT table rows to BankAccount objects and back for the map named Map_BankAccount,
 * filling in the hooks of the TemplateMapStore base. getFields lists fifteen column names.
 * objectReader reads a row by those same names into a new BankAccount, and objectToField turns a
 * BankAccount into an argument array in that same column order. The instance is a Spring component
 * whose JdbcTemplate comes in through the constructor and is handed to the base. Adding or moving
 * a column means changing all three lists together.
 */
package ru.tordenor.clearing.imdg.object;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.account.BankAccount;
import ru.tordenor.clearing.imdg.base.TemplateMapStore;

@Component
public class BankAccountMapStore extends TemplateMapStore<BankAccount> {


    /**
     * Spring injects the JdbcTemplate bean through this single constructor, and the store declares
     * no fields of its own.
     */
    public BankAccountMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_BankAccount";
    }

    @Override
    public String getTableName() {
        return "BANK_ACCOUNT";
    }

    @Override
    public String[] getIndexingField() {
        // The index name is the camelCase property accountId, not the column ACCOUNT_ID that is
        // used everywhere else here.
        return new String[]{"accountId"}; //Индекс только по accountId
    }

    @Override
    public String[] getFields() {
        // This order is the contract with objectToField: the value at each position there belongs
        // to the column at the same position here, with ID first and COMPANY_ID last.
        return new String[]{
                "ID",
                "ACCOUNT_ID",
                "BANK_IDENTIFICATION_CODE",
                "BANK_NAME",
                "CORRESPONDENT_ACCOUNT",
                "CORRESPONDENT_ACCOUNT_NAME",
                "CURRENCY",
                "DESTINATION",
                "IBAN",
                "INTERNATIONAL_TRANSFER_SIGN",
                "SWIFT_CODE",
                "TAXPAYER_IDENTIFICATION_NUMBER",
                "TAX_REGISTRATION_REASON_CODE",
                "ACCOUNT",
                "COMPANY_ID"
        };
    }

    @Override
    public BankAccount objectReader(ResultSet resultSet) throws SQLException {
        BankAccount object = new BankAccount();
        // getObject with a target class returns null for SQL NULL, so a missing id stays null
        // instead of becoming 0.
        object.setId(resultSet.getObject("ID", Long.class));
        object.setAccountId(resultSet.getObject("ACCOUNT_ID", Long.class));
        object.setBankIdentificationCode(resultSet.getObject("BANK_IDENTIFICATION_CODE", String.class));
        object.setBankName(resultSet.getObject("BANK_NAME", String.class));
        object.setCorrespondentAccount(resultSet.getObject("CORRESPONDENT_ACCOUNT", String.class));
        object.setCorrespondentAccountName(resultSet.getObject("CORRESPONDENT_ACCOUNT_NAME", String.class));
        object.setCurrency(resultSet.getObject("CURRENCY", String.class));
        object.setDestination(resultSet.getObject("DESTINATION", String.class));
        object.setIban(resultSet.getObject("IBAN", String.class));
        object.setInternationalTransferSign(resultSet.getObject("INTERNATIONAL_TRANSFER_SIGN", String.class));
        object.setSwiftCode(resultSet.getObject("SWIFT_CODE", String.class));
        object.setTaxpayerIdentificationNumber(resultSet.getObject("TAXPAYER_IDENTIFICATION_NUMBER", String.class));
        object.setTaxRegistrationReasonCode(resultSet.getObject("TAX_REGISTRATION_REASON_CODE", String.class));
        object.setAccount(resultSet.getObject("ACCOUNT", String.class));
        object.setCompanyId(resultSet.getObject("COMPANY_ID", Long.class));
        return object;
    }

    @Override
    public Object[] objectToField(BankAccount object) {
        // Built in exactly the getFields order. For example, position 1 is getAccountId for
        // ACCOUNT_ID and position 14 is getCompanyId for COMPANY_ID.
        Object[] args = {
                object.getId(),
                object.getAccountId(),
                object.getBankIdentificationCode(),
                object.getBankName(),
                object.getCorrespondentAccount(),
                object.getCorrespondentAccountName(),
                object.getCurrency(),
                object.getDestination(),
                object.getIban(),
                object.getInternationalTransferSign(),
                object.getSwiftCode(),
                object.getTaxpayerIdentificationNumber(),
                object.getTaxRegistrationReasonCode(),
                object.getAccount(),
                object.getCompanyId()
        };
        return args;
    }
}
