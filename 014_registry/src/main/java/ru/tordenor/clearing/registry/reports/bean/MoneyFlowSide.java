/*
 * Two-valued buy/sell side; each constant's key string equals its own name and is returned through
 * the IEnumKey getKey method.
 */
package ru.tordenor.clearing.registry.reports.bean;

import ru.tordenor.clearing.registry.reports.loaders.helpers.IEnumKey;

/**
 * Сторона передвижения денежных средств: покупка, продажа
 */
public enum MoneyFlowSide implements IEnumKey {
    BUY("BUY"),
    SELL("SELL");

    private final String key;

    MoneyFlowSide(String key) {

        this.key = key;
    }
    @Override
    public String getKey() {
        return key;
    }
}
