/*
 * Loads registry history rows for the period, keeps only INFO accounts and rows whose balance
 * difference is zero, and stamps each row with one company's short name. That name is read once
 * when the bean is built. sqlQuery inserts a registry-code condition into the SQL, and loadObjects
 * filters the parent's result again in memory before filling in the names and accounts.
 */
package ru.tordenor.clearing.registry.reports.loaders;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Component;

import ru.tordenor.clearing.registry.conf.properties.AProperties;
import ru.tordenor.clearing.registry.exceptions.ConfigurationException;
import ru.tordenor.clearing.registry.reports.bean.Company;
import ru.tordenor.clearing.registry.reports.bean.RegistryHistory;
import ru.tordenor.clearing.registry.reports.loaders.helpers.AccountType;
import ru.tordenor.clearing.registry.reports.loaders.helpers.CompanyRowMapper;
import ru.tordenor.clearing.registry.reports.loaders.helpers.IEnumKey;
import ru.tordenor.clearing.registry.reports.loaders.helpers.RegistryCodeSqlBuilder;
import ru.tordenor.clearing.registry.reports.loaders.helpers.RegistryTradingParams;

@Component
public class MoneyBalanceLoader extends RegistryHistoryLoader {
    /**
     * This initial value stays in place when the company query returns no rows.
     */
    private String houseName = "";
    /**
     * The lookup runs during construction, so a database failure raises ConfigurationException and
     * the bean is never created; past the try, result is always non-null.
     */
    protected MoneyBalanceLoader(AProperties properties, NamedParameterJdbcTemplate clearingJdbc) {
        super(properties, clearingJdbc);
        MapSqlParameterSource parameterSource = new MapSqlParameterSource();
        parameterSource.addValue("houseId", 2L);
        List<Company> result = null;
        try {
            result = clearingJdbc.query(
                    "select ID, CLEARING_CODE, SHORT_NAME from COMPANY where id = :houseId",
                    parameterSource, new CompanyRowMapper());
        } catch (Exception e) {
            log.error("SQL error: {}", ExceptionUtils.getStackTrace(e));
            throw new ConfigurationException("Не могу получить объект companyId = 2 из БД");
        }
        // Only the first returned row's short name is used.
        if (!result.isEmpty()) {
            this.houseName = result.iterator().next().getShortName();
        }
    }

    @Override
    public List<RegistryHistory> loadObjects() {
        List<RegistryHistory> result = super.loadObjects();
        // Keeps INFO rows and rows whose diff balance equals zero numerically; compareTo treats
        // 0.00 and 0 as equal. This matches the SQL filter.
        result = result.stream().filter(item -> IEnumKey.getEnumByKey(AccountType.class, item.getObject().getAccountType()) == AccountType.Info
                || item.getObject().getDiffBalance().compareTo(BigDecimal.ZERO) == 0).collect(Collectors.toList());
        // Every kept row gets the same house name read in the constructor.
        for (RegistryHistory registryHistory : result) {
            registryHistory.setHouseName(this.houseName);
            AccountType accountType = IEnumKey.getEnumByKey(AccountType.class, registryHistory.getObject().getAccountType());
            // For Clrn and Info accounts the account is copied from the loaded object to the
            // wrapper; other account types leave the wrapper's account untouched.
            if (accountType == AccountType.Clrn || accountType == AccountType.Info) {
                String account = registryHistory.getObject().getAccount();
                registryHistory.setAccount(account);
            }
        }
        return result;
    }

    @Override
    protected String sqlQuery() {
        // The builder's condition fills %s and sits in parentheses, so it joins the surrounding
        // ANDs as one term.
        RegistryCodeSqlBuilder registryCodeSqlBuilder = RegistryCodeSqlBuilder.getInstance(RegistryTradingParams.AM_T);
        return ("select * from REGISTRY_HISTORY where EVENT_TIME >= :startDate and EVENT_TIME < :endDate and (%s) "
                + "and TRADING_CLEARING_REGISTRY is not null and (diff_balance=0 or account_type='INFO')")
                .formatted(registryCodeSqlBuilder.buildSql());
    }
}
