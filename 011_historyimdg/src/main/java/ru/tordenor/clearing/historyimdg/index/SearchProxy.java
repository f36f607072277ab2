/*
 * Search key object that carries a trading date together with the id inherited from
 * TordenorObjectBase, for lookups by trading date and id.
 */
package ru.tordenor.clearing.historyimdg.index;

import java.time.LocalDate;

import ru.tordenor.clearing.historyimdg.index.field.SearchWithId;
import ru.tordenor.clearing.historyimdg.index.field.SearchWithTradingDate;
import ru.tordenor.platform.classes.base.TordenorObjectBase;

/**
 * Прокси для поиска по торговой дате и Id
 */
public class SearchProxy extends TordenorObjectBase implements SearchWithTradingDate, SearchWithId {

    /**
     * Backs getTradingDate only for instances whose subclass does not redeclare the accessors.
     */
    private LocalDate tradingDate;

    @Override
    public LocalDate getTradingDate() {
        return tradingDate;
    }

    @Override
    public void setTradingDate(LocalDate tradingDate) {
        this.tradingDate = tradingDate;
    }

    @Override
    public String toString() {
        return "SearchProxy{" +
                ", id=" + id +
                '}';
    }
}
