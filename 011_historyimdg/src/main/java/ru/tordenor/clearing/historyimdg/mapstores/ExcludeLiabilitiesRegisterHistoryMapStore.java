/*
 * Spring component that keeps the exclude liabilities register map store's loading but treats
 * every id and object as loadable. Its loadAllKeys returns an empty key list instead of listing
 * stored keys.
 */
package ru.tordenor.clearing.historyimdg.mapstores;

import java.util.ArrayList;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.register.ExcludeLiabilitiesRegister;
import ru.tordenor.clearing.imdg.businessobject.ExcludeLiabilitiesRegisterMapStore;

@Component
public class ExcludeLiabilitiesRegisterHistoryMapStore extends ExcludeLiabilitiesRegisterMapStore{
    public ExcludeLiabilitiesRegisterHistoryMapStore(final JdbcTemplate jdbcTemplate) {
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
    protected boolean isLoadable(final ExcludeLiabilitiesRegister obj) {
        return true;
    }

    /**
     * Logs the call and returns a new, empty, mutable list.
     */
    public Iterable<Long> loadAllKeys() {

        log.debug("ExcludeLiabilitiesRegister loadAllKeys is called");
        List<Long> emptyList = new ArrayList<>();
        return emptyList;

    }
}
