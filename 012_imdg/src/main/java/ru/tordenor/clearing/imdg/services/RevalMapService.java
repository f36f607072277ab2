/*
 * Reloads maps on request: every change to a locally owned entry of the "REVAL" map names a map to
 * refresh. entryModified reads that name from the entry value and evicts the named map. It then
 * reloads the map from its store, replacing values.
 */
package ru.tordenor.clearing.imdg.services;

import com.hazelcast.core.EntryEvent;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.IMap;
import com.hazelcast.query.Predicates;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class RevalMapService extends AbstractUpdateMapService {
    private final Logger log = LoggerFactory.getLogger(getClass());
    
    public RevalMapService(HazelcastInstance hazelcastServerInstance) {
        super(hazelcastServerInstance);
    }

    @Override
    public void addingListenersToCards() {
        IMap<String, String> map = hazelcastServerInstance.getMap("REVAL");
        // Local listeners fire only for entries owned by this member, and passing true includes
        // values in events, which entryModified needs.
        map.addLocalEntryListener(this, Predicates.alwaysTrue(), true);
    }

    @Override
    protected void entryModified(EntryEvent<Long, Object> event, String eventType) {
        log.debug("{} {}", event, eventType);
        // A removal carries no new value, so the map name comes from the removed value.
        String mapName = (String) (EVENT_DELETE.equals(eventType) ? event.getOldValue() : event.getValue());
        IMap<Object, Object> map = hazelcastServerInstance.getMap(mapName);
        // A map with no entries in memory is left alone and never reloaded here.
        if (map.isEmpty()) {
            log.warn("no values in "+mapName);
            return;
        }
        // evictAll drops the in-memory entries without deleting them from the store, and
        // loadAll(true) then reloads them, replacing existing values.
        map.evictAll();
        log.info("cleared {}", mapName);
        map.loadAll(true);
        log.info("loaded {} keys for {}", map.size(), mapName);
    }
}
