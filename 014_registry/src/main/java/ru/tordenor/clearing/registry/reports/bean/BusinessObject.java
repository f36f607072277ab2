package ru.tordenor.clearing.registry.reports.bean;

/**
 * Бизнес-объект, прочитанный из БД.
 */
public abstract class BusinessObject extends TordenorDBBase {
}
