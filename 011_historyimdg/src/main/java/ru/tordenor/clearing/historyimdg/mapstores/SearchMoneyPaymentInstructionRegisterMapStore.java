/*
 * Loads money_payment_instruction_register rows by id into search proxies holding the id and the
 * clearing date. clearing_date serves both as the day column given to the base class and, as the
 * clearingDate property, as the one field listed for indexing.
 */
package ru.tordenor.clearing.historyimdg.mapstores;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.tordenor.clearing.historyimdg.index.SearchProxyMoneyPaymentInstructionRegister;

@Component
public class SearchMoneyPaymentInstructionRegisterMapStore
        extends AbstractSliceMapLoader<SearchProxyMoneyPaymentInstructionRegister> {

    public SearchMoneyPaymentInstructionRegisterMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    protected String getTableName() {
        return "money_payment_instruction_register";
    }

    @Override
    protected String fieldOfDay() {
        return "clearing_date";
    }


    @Override
    public Collection<SearchProxyMoneyPaymentInstructionRegister> load(Collection<Long> keys) {
        Map<String, Collection<Long>> paramMap = Collections.singletonMap("ids", keys);
        // Spring expands the :ids collection into one placeholder per key, so keys 10 and 11 give
        // where id in (?, ?). Keys with no matching row yield no proxies.
        return namedParameterJdbcTemplate.query(
                "select * from " + getTableName() + " where id in (:ids)", paramMap, (rs, rowNum) -> {
                    SearchProxyMoneyPaymentInstructionRegister proxyRegistry = new SearchProxyMoneyPaymentInstructionRegister();
                    proxyRegistry.setId(rs.getObject("id", Long.class));
                    // clearing_date becomes a LocalDate and is the only date copied into the
                    // proxy. fieldOfDay names the same column in a separate literal.
                    proxyRegistry.setClearingDate(getLocalDateFromSqlDate(rs, "clearing_date"));
                    return proxyRegistry;
                }
        );
    }

    @Override
    public String getMapName() {
        return "Map_SearchMoneyPaymentInstructionRegister";
    }

    @Override
    public String[] getIndexingField() {
        // clearingDate names the proxy property that setClearingDate fills in load.
        return new String[]{"clearingDate"};
    }
}
