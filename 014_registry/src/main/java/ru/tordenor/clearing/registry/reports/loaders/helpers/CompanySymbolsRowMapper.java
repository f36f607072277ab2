/*
 * Maps one row of company symbol columns into a new CompanySymbols object.
 */
package ru.tordenor.clearing.registry.reports.loaders.helpers;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

import ru.tordenor.clearing.registry.reports.bean.CompanySymbols;

public class CompanySymbolsRowMapper implements RowMapper<CompanySymbols> {
    @Override
    public CompanySymbols mapRow(ResultSet rs, int rowNum) throws SQLException {
        CompanySymbols companySymbols = new CompanySymbols();
        // getLong returns 0 for SQL NULL, so a missing ID or COMPANY_ID reads the same as zero
        // here, while getString gives null.
        companySymbols.setId(rs.getLong ("ID"));
        companySymbols.setCompanyId(rs.getLong ("COMPANY_ID"));
        companySymbols.setCompanySymbol(rs.getString ("COMPANY_SYMBOL"));
        companySymbols.setCompanySymbolValue(rs.getString ("COMPANY_SYMBOL_VALUE"));

        return companySymbols;
    }
}
