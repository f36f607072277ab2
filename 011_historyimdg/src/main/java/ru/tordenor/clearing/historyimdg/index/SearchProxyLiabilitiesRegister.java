package ru.tordenor.clearing.historyimdg.index;

import ru.tordenor.clearing.historyimdg.index.field.SearchWithCreated;

/**
 * Search proxy of a liabilities_register row: its id and creation time (the created field of TordenorObjectBase).
 */
public class SearchProxyLiabilitiesRegister extends SearchProxy implements SearchWithCreated {
}
