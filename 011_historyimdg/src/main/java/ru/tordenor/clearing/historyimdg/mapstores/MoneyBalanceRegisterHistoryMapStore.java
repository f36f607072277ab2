/*
 * Spring component that reuses the money balance register map store's loading, treats every id and
 * object as loadable, and returns an empty list from loadAllKeys.
 */
package ru.tordenor.clearing.historyimdg.mapstores;

import java.util.ArrayList;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.register.MoneyBalanceRegister;
import ru.tordenor.clearing.imdg.businessobject.MoneyBalanceRegisterMapStore;

@Component
public class MoneyBalanceRegisterHistoryMapStore extends MoneyBalanceRegisterMapStore {
    public MoneyBalanceRegisterHistoryMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    /**
     * Accepts any id, null included, without checking it.
     */
    protected boolean isLoadable(Long id) {
        return true;
    }

    /**
     * Accepts any register object without inspecting its contents.
     */
    @Override
    protected boolean isLoadable(MoneyBalanceRegister obj) {
        return true;
    }

    /**
     * Logs the call and returns a new, empty, mutable list.
     */
    public Iterable<Long> loadAllKeys() {

        log.debug("MoneyBalanceRegisterHistoryMapStore loadAllKeys is called");

        List<Long> emptyList = new ArrayList<>();

        return emptyList;

    }
}
