/*
 * Getter and setter pair exposing a Long identifier on implementing objects.
 */
package ru.tordenor.clearing.historyimdg.index.field;

public interface SearchWithId {

    Long getId();

    void setId(Long id);
}
