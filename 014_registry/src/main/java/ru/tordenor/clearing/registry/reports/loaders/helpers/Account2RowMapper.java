/*
 * Row mapper for queries that also select ACCOUNT: the parent reads ID and ACCOUNT_TYPE into a new
 * Account, then the account string is added to the same object.
 */
package ru.tordenor.clearing.registry.reports.loaders.helpers;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

import ru.tordenor.clearing.registry.reports.bean.Account;

public class Account2RowMapper extends AccountRowMapper {
    @Override
    public Account mapRow(ResultSet rs, int rowNum) throws SQLException {
        Account account = super.mapRow(rs, rowNum);
        account.setAccount(rs.getString("ACCOUNT"));
        return account;
    }
}
