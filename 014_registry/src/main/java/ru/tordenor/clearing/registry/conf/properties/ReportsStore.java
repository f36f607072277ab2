package ru.tordenor.clearing.registry.conf.properties;

/**
 * Хранилище отчётов (registry-service.reports-store.*). Bound from the settings; nothing reads it
 * yet.
 */
public class ReportsStore {
}
