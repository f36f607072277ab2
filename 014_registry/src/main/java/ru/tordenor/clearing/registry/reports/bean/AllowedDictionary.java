package ru.tordenor.clearing.registry.reports.bean;

/**
 * Группа списков - ожидаемые возможные значения для входящ. реестров
 */
public class AllowedDictionary extends AbstractDictionary {
}
