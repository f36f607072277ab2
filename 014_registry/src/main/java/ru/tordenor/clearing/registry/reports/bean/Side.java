/*
 * Trade side enum whose getKey returns a one-letter code, B for BUY and S for SELL, for key-based
 * lookup.
 */
package ru.tordenor.clearing.registry.reports.bean;

import ru.tordenor.clearing.registry.reports.loaders.helpers.IEnumKey;

public enum Side implements IEnumKey
{
    BUY("B"), SELL("S");

    private final String key;

    private Side(String key)
    {
        this.key = key;
    }

    @Override
    public String getKey()
    {
        return key;
    }
}
