/*
 * Bean for a company row: id from the base class plus clearing code and short name, filled by
 * CompanyRowMapper from the columns of the same names.
 */
package ru.tordenor.clearing.registry.reports.bean;

/**
 * Компания (COMPANY: ID, CLEARING_CODE, SHORT_NAME).
 */
public class Company extends BusinessObject {
    private String clearingCode;
    private String shortName;

    public String getClearingCode() {
        return clearingCode;
    }

    public void setClearingCode(String clearingCode) {
        this.clearingCode = clearingCode;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }
}
