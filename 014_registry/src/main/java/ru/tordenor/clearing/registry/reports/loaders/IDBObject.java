/*
 * Marker interface with no members that bounds which types IDBLoader may produce.
 */
package ru.tordenor.clearing.registry.reports.loaders;

public interface IDBObject {
}
