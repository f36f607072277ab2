package ru.tordenor.clearing.historyimdg.mapstores;

import java.util.ArrayList;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.tordenor.clearing.imdg.object.SessionMapStore;

/**
 * History variant of the session map store (Map_Session, read by the session subscription of the
 * history endpoint). Entries come only through load by id.
 */
@Component
public class SessionHistoryMapStore extends SessionMapStore {
    public SessionHistoryMapStore(final JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    /**
     * Returns no keys, so nothing is preloaded.
     */
    public Iterable<Long> loadAllKeys() {
        log.debug("Session loadAllKeys is called");
        List<Long> emptyList = new ArrayList<>();
        return emptyList;
    }
}
