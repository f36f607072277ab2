package ru.tordenor.clearing.registry.reports.bean;

import ru.tordenor.platform.classes.base.TordenorObjectBase;

/**
 * Строка таблицы БД: id, created (CREATED_AT), updated (UPDATED_AT) of the platform's base object.
 */
public abstract class TordenorDBBase extends TordenorObjectBase {
}
