/*
 * Spring component that reuses the liabilities register map store's loading, treats every id and
 * object as loadable, and returns an empty list from loadAllKeys.
 */
package ru.tordenor.clearing.historyimdg.mapstores;

import java.util.ArrayList;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.register.LiabilitiesRegister;
import ru.tordenor.clearing.imdg.businessobject.LiabilitiesRegisterMapStore;

@Component
public class LiabilitiesRegisterHistoryMapStore extends LiabilitiesRegisterMapStore{
    public LiabilitiesRegisterHistoryMapStore(final JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    /**
     * Accepts any id, null included, without checking it.
     */
    protected boolean isLoadable(final Long id) {
        return true;
    }

    /**
     * Accepts any register object without inspecting its contents.
     */
    @Override
    protected boolean isLoadable(final LiabilitiesRegister obj) {
        return true;
    }

    /**
     * Logs the call and returns a new, empty, mutable list.
     */
    public Iterable<Long> loadAllKeys() {

        log.debug("LiabilitiesRegister loadAllKeys is called");
        List<Long> emptyList = new ArrayList<>();
        return emptyList;

    }
}
