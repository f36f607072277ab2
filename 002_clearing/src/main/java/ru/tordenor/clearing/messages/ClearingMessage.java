/*
 * Maps each constant to the message key string returned by getKey, presumably for looking up
 * localized text such as payment-instruction purposes.
 */
package ru.tordenor.clearing.messages;

import ru.tordenor.platform.utils.enumeration.IEnumKey;

public enum ClearingMessage implements IEnumKey {
    WithdrawalFreeFromTkr("payment-instruction.purpose.withdrawal.tcr"),
    WithdrawalOfFunds("payment-instruction.purpose.withdrawal"),
    urgent("sdf54.urgent"),
    ;

    private final String key;

    ClearingMessage(String key) {
        this.key=key;
    }

    public String getKey() {
        return key;
    }
}
