/*
 * Maps a result row with ID and SECURITY_SYMBOL columns to a Security bean, reading the id as a
 * nullable Long so a NULL stays null.
 */
package ru.tordenor.clearing.registry.reports.loaders.helpers;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

import ru.tordenor.clearing.registry.reports.bean.Security;

public class SecurityRowMapper implements RowMapper<Security> {
    @Override
    public Security mapRow(ResultSet rs, int rowNum) throws SQLException {
        Security security = new Security();
        security.setId(rs.getObject("ID", Long.class));
        security.setSecuritySymbol(rs.getString("SECURITY_SYMBOL"));
        return security;
    }
}
