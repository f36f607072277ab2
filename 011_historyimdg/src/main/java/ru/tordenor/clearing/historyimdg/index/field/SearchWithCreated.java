/*
 * Getter and setter pair exposing an Instant creation time on implementing objects.
 */
package ru.tordenor.clearing.historyimdg.index.field;

import java.time.Instant;

public interface SearchWithCreated {
    Instant getCreated();
    void setCreated(Instant created);
}
