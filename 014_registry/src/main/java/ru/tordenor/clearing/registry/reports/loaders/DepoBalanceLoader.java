/*
 * Loads registry history rows for a period, keeping only those that carry a trading clearing
 * registry code, through the parent loader with its own SQL, then keeps only records whose
 * difference balance is exactly zero.
 */
package ru.tordenor.clearing.registry.reports.loaders;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Component;

import ru.tordenor.clearing.registry.conf.properties.AProperties;
import ru.tordenor.clearing.registry.reports.bean.RegistryHistory;
import ru.tordenor.clearing.registry.reports.loaders.helpers.RegistryCodeSqlBuilder;
import ru.tordenor.clearing.registry.reports.loaders.helpers.RegistryTradingParams;

@Component
public class DepoBalanceLoader extends RegistryHistoryLoader {

    protected DepoBalanceLoader(AProperties properties, NamedParameterJdbcTemplate clearingJdbc) {
        super(properties, clearingJdbc);
    }

    @Override
    public List<RegistryHistory> loadObjects() {
        var result = super.loadObjects();

        // compareTo is used instead of equals, so a zero with any scale still passes the filter;
        // for example, 0.00 compares equal to BigDecimal.ZERO, while equals would reject it
        // because the scales differ.
        return result.stream()
                .filter(registryHistory -> registryHistory.getObject().getDiffBalance()
                        .compareTo(BigDecimal.ZERO) == 0)
                .collect(Collectors.toList());
    }

    @Override
    protected String sqlQuery() {
        var registryCodeSqlBuilder = RegistryCodeSqlBuilder.getInstance(RegistryTradingParams.AS_T);
        // The builder's condition fills the %s slot inside parentheses, so an OR within it cannot
        // escape the surrounding AND conditions; the period is half-open, so an event at exactly
        // endDate is excluded.
        return ("select * from REGISTRY_HISTORY "
                    + "where EVENT_TIME >= :startDate and EVENT_TIME < :endDate and (%s) "
                    + "and TRADING_CLEARING_REGISTRY is not null").formatted(registryCodeSqlBuilder.buildSql());
    }
}
