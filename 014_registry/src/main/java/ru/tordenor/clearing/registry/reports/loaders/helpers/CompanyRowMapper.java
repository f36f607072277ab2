/*
 * Maps a result row with ID, CLEARING_CODE and SHORT_NAME columns to a Company; a missing column
 * makes the ResultSet throw SQLException.
 */
package ru.tordenor.clearing.registry.reports.loaders.helpers;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

import ru.tordenor.clearing.registry.reports.bean.Company;

public class CompanyRowMapper implements RowMapper<Company> {
    @Override
    public Company mapRow(ResultSet rs, int rowNum) throws SQLException {
        Company company = new Company();
        // getObject with Long.class leaves a NULL id null rather than turning it into 0.
        company.setId(rs.getObject("ID", Long.class));
        company.setClearingCode(rs.getString("CLEARING_CODE"));
        company.setShortName(rs.getString("SHORT_NAME"));
        return company;
    }
}
