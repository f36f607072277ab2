/*
 * Target of opencsv header binding: each field names its column, so columns are matched by header
 * text and their order in the file is free. There is no id column; in the tests the inserting
 * stage gives rows ids after the current maximum, e.g. 6 and 7 after an existing 5.
 */
package ru.tordenor.clearing.tester.models.csv;

import com.opencsv.bean.CsvBindByName;

/**
 * One row of account.csv, bound by header name; the headers are the column names of the account
 * table.
 */
public class Account implements CsvParsed {
    @CsvBindByName(column = "account")
    private String account;

    @CsvBindByName(column = "account_type")
    private String accountType;

    /**
     * Boxed, so an empty cell can leave it null instead of forcing 0; text such as 11 is converted
     * to the number.
     */
    @CsvBindByName(column = "relation_id")
    private Long relationId;

    @CsvBindByName(column = "currency")
    private String currency;

    @CsvBindByName(column = "status")
    private String status;

    @CsvBindByName(column = "processing_sign")
    private String processingSign;

    /**
     * Also boxed; in the test both rows carry 7.
     */
    @CsvBindByName(column = "company_id")
    private Long companyId;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public Long getRelationId() {
        return relationId;
    }

    public void setRelationId(Long relationId) {
        this.relationId = relationId;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getProcessingSign() {
        return processingSign;
    }

    public void setProcessingSign(String processingSign) {
        this.processingSign = processingSign;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }
}
