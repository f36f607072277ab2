package ru.tordenor.clearing.trade.importer.error;

import ru.tordenor.platform.utils.enumeration.IErrorEnumId;

/**
 * Error identifiers for the importer. The only constant, sTradesNotValid, reports id 10001 through
 * getId().
 */
public enum TradeImporterError implements IErrorEnumId {

    sTradesNotValid(10001L);

    private final Long id;

    TradeImporterError(Long id) {
        this.id = id;
    }

    @Override
    public Long getId() {
        return this.id;
    }


}
