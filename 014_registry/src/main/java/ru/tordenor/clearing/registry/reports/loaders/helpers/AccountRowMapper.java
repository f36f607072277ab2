/*
 * Maps one result row to an Account with just id and type, so its query must select ID and
 * ACCOUNT_TYPE; subclasses override mapRow to read more columns.
 */
package ru.tordenor.clearing.registry.reports.loaders.helpers;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

import ru.tordenor.clearing.registry.reports.bean.Account;

/**
 * Reads ID and ACCOUNT_TYPE; {@link Account2RowMapper} also reads ACCOUNT.
 */
public class AccountRowMapper implements RowMapper<Account> {
    @Override
    public Account mapRow(ResultSet rs, int rowNum) throws SQLException {
        Account account = new Account();
        // getObject with Long.class keeps a SQL NULL id as null, where getLong would return 0.
        account.setId(rs.getObject("ID", Long.class));
        account.setAccountType(rs.getString("ACCOUNT_TYPE"));
        return account;
    }
}
