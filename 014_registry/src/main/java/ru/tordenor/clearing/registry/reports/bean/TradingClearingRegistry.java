/*
 * Bean for a trading clearing registry row: id from the base class and one code string.
 */
package ru.tordenor.clearing.registry.reports.bean;

/**
 * Торгово-клиринговый счёт (TRADING_CLEARING_REGISTRY: ID, CODE).
 */
public class TradingClearingRegistry extends BusinessObject {
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
