package ru.tordenor.clearing.historyimdg.index;

import ru.tordenor.clearing.historyimdg.index.field.SearchWithCreated;

/**
 * Search proxy of a exclude_liabilities_register row: its id and creation time (the created field of TordenorObjectBase).
 */
public class SearchProxyExcludeLiabilitiesRegister extends SearchProxy implements SearchWithCreated {
}
