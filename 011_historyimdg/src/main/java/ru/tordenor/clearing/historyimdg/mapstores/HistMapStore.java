/*
 * Empty interface declaring no methods, usable only as a marker type.
 */
package ru.tordenor.clearing.historyimdg.mapstores;

public interface HistMapStore {
}
