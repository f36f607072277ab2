package ru.tordenor.clearing.historyimdg.index;

import ru.tordenor.clearing.historyimdg.index.field.SearchWithCreated;

/**
 * Search proxy of a depo_payment_instruction_register row: its id and creation time (the created field of TordenorObjectBase).
 */
public class SearchProxyDepoPaymentInstructionRegister extends SearchProxy implements SearchWithCreated {
}
