/*
 * Plain holder binding a destination to its history conditions and to the two map names the
 * history search reads from; ConditionProvider indexes instances by destination.
 */
package ru.tordenor.clearing.backendapi.controller.queue.history.condition;

import java.util.Collections;
import java.util.List;

public class HistorySubscription {

    private String destination;
    private List<IHistoryCondition> conditions;
    private String searchProxyMapName;
    private String fullHistoryMapName;

    /**
     * Returns an empty list when conditions were never set, so callers can stream it without a
     * null check and simply get zero predicates.
     */
    public List<IHistoryCondition> getConditions() {
        return conditions != null ? conditions : Collections.emptyList();
    }

    public void setConditions(List<IHistoryCondition> conditions) {
        this.conditions = conditions;
    }

    public String getSearchProxyMapName() {
        return searchProxyMapName;
    }

    public void setSearchProxyMapName(String searchProxyMapName) {
        this.searchProxyMapName = searchProxyMapName;
    }

    public String getFullHistoryMapName() {
        return fullHistoryMapName;
    }

    public void setFullHistoryMapName(String fullHistoryMapName) {
        this.fullHistoryMapName = fullHistoryMapName;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }
}
