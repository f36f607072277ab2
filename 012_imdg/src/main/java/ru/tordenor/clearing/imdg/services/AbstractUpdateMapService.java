/*
 * Base for services that react to map entry changes. On startup the subclass registers listeners
 * in addingListenersToCards. Hazelcast add, update and remove callbacks are each routed to
 * entryModified with a four-letter event code. createBusinessEvent fills the common fields of a
 * BusinessEvent before the subclass uses it.
 */
package ru.tordenor.clearing.imdg.services;

import com.hazelcast.core.EntryEvent;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.map.listener.EntryAddedListener;
import com.hazelcast.map.listener.EntryRemovedListener;
import com.hazelcast.map.listener.EntryUpdatedListener;

import java.time.Instant;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;

import ru.zennonia.classes.objects.BusinessEvent;

public abstract class AbstractUpdateMapService implements InitializingBean, EntryAddedListener<Long, Object>, EntryUpdatedListener<Long, Object>, EntryRemovedListener<Long, Object> {

    /**
     * Each code is four characters, the same length createBusinessEvent truncates to.
     */
    protected final String EVENT_CREATE = "CRET";
    protected final String EVENT_UPDATE = "UPDT";
    protected final String EVENT_DELETE = "DELT";
    protected final HazelcastInstance hazelcastServerInstance;

    private final Logger log = LoggerFactory.getLogger(getClass());

    public AbstractUpdateMapService(HazelcastInstance hazelcastServerInstance) {
        this.hazelcastServerInstance = hazelcastServerInstance;
    }

    @Override
    public void afterPropertiesSet() {
        addingListenersToCards();
        log.debug("UpdateMapService started.");
    }

    protected abstract void addingListenersToCards();

    @Override
    public void entryAdded(EntryEvent<Long, Object> event) {
        entryModified(event, EVENT_CREATE);
    }

    @Override
    public void entryUpdated(EntryEvent<Long, Object> event) {
        entryModified(event, EVENT_UPDATE);
    }

    @Override
    public void entryRemoved(EntryEvent<Long, Object> event) {
        entryModified(event, EVENT_DELETE);
    }

    protected abstract void entryModified(EntryEvent<Long, Object> event, String eventType);

    protected void createBusinessEvent(BusinessEvent businessEvent, String eventType) {
        // Ids come from the same "MAP_SEQUENCE_NAME" generator that the lifecycle support seeds
        // with the highest stored id.
        businessEvent.setId(hazelcastServerInstance.getIdGenerator("MAP_SEQUENCE_NAME").newId());
        businessEvent.setEventTime(Instant.now());
        // Longer codes are cut to their first four characters, so "UPDATE" becomes "UPDA"; null is
        // passed through unchanged.
        if (eventType != null && eventType.length() > 4)
            eventType = eventType.substring(0, 4);
        businessEvent.setEventType(eventType);
        // User id is always set to 0 for events built here.
        businessEvent.setUserId(0L);
        log.debug("business event created {} {}", businessEvent.getClass().getName(), businessEvent);
    }

}
