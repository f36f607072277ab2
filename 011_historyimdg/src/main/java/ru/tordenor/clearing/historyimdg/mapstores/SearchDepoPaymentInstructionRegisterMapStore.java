/*
 * Loads depo_payment_instruction_register rows by id into search proxies that hold only the id and
 * the CREATED_AT instant. The protected overrides give the base class its table name and day
 * column. load, getMapName and getIndexingField answer the map layer directly.
 */
package ru.tordenor.clearing.historyimdg.mapstores;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.tordenor.clearing.historyimdg.index.SearchProxyDepoPaymentInstructionRegister;

@Component
public class SearchDepoPaymentInstructionRegisterMapStore
        extends AbstractSliceMapLoader<SearchProxyDepoPaymentInstructionRegister> {

    public SearchDepoPaymentInstructionRegisterMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    protected String getTableName() {
        return "depo_payment_instruction_register";
    }

    @Override
    protected String fieldOfDay() {
        return "CREATED_AT";
    }


    @Override
    public Collection<SearchProxyDepoPaymentInstructionRegister> load(Collection<Long> keys) {
        Map<String, Collection<Long>> paramMap = Collections.singletonMap("ids", keys);
        // The keys bound to :ids expand to one placeholder each, so keys 5, 7 and 9 give in (?, ?,
        // ?). An id with no row yields no proxy, so the result can be shorter than the keys, and
        // its order follows the rows returned.
        return namedParameterJdbcTemplate.query(
                "select * from " + getTableName() + " where id in (:ids)", paramMap, (rs, rowNum) -> {
                    SearchProxyDepoPaymentInstructionRegister proxyRegistry = new SearchProxyDepoPaymentInstructionRegister();
                    proxyRegistry.setId(rs.getObject("id", Long.class));
                    proxyRegistry.setCreated(getInstantFromTimestamp(rs, "CREATED_AT"));
                    return proxyRegistry;
                }
        );
    }

    @Override
    public String getMapName() {
        return "Map_SearchDepoPaymentInstructionRegister";
    }

    @Override
    public String[] getIndexingField() {
        // The empty array names no proxy property for indexing, though load still sets created.
        return new String[0];
    }
}
