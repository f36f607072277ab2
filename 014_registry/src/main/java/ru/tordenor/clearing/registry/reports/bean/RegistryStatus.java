package ru.tordenor.clearing.registry.reports.bean;

import ru.tordenor.clearing.registry.reports.loaders.helpers.IEnumKey;

/**
 * Each key string equals its constant's name. Lookups through IEnumKey compare key strings, so
 * editing a key changes which stored values match.
 */
public enum RegistryStatus implements IEnumKey
{
    OK("OK"), //OK = Наличие достаточного остатка (денег или бумаг) для обеспечения расчета реестра
    CLRD("CLRD"), //CLRD = Реестр рассчитан
    PROC("PROC"), // PROC – реестр в процессе исполнения
    NACK("NACK"), // Нет ответа от банка/Дцп
    NACC("NACC"), // Недостаточно средств на счете
    FAIL("FAIL"), //Ошибки в проведении расчетов, проведение операций в БД прервано
    UNCV("UNCV"), //обновлен курс валют, необходимо пересоздать реестр
    MNG("MNG"), // Отказ последней фазы управления реестрами
    POOL("POOL"), //реестр слит, pool
    SPLT("SPLT"); //реестр разделен, split

    private final String key;

    private RegistryStatus(String key)
    {
        this.key = key;
    }

    @Override
    public String getKey()
    {
        return key;
    }
}
