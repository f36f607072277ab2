package ru.tordenor.clearing.registry.reports.bean;

/**
 * Строка справочника (CODE, NAME): the platform's dictionary row.
 */
public abstract class AbstractDictionary extends ru.zennonia.platform.dictionary.AbstractDictionary implements Dictionary {
}
