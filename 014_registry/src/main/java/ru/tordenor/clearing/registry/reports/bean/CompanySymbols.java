/*
 * Bean for one identifier of a company: companyId refers to a Company id, and each row holds one
 * symbol name with its value. The symbol name has a setter but no getter, so nothing reads it
 * through this class.
 */
package ru.tordenor.clearing.registry.reports.bean;

/**
 * Идентификатор компании (COMPANY_SYMBOLS: ID, COMPANY_ID, COMPANY_SYMBOL, COMPANY_SYMBOL_VALUE).
 */
public class CompanySymbols extends BusinessObject {
    private Long companyId;
    private String companySymbol;
    private String companySymbolValue;

    public Long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    public void setCompanySymbol(String companySymbol) {
        this.companySymbol = companySymbol;
    }

    public String getCompanySymbolValue() {
        return companySymbolValue;
    }

    public void setCompanySymbolValue(String companySymbolValue) {
        this.companySymbolValue = companySymbolValue;
    }
}
