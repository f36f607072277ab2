package ru.tordenor.platform.enumeration;

import ru.tordenor.platform.utils.enumeration.IEnumKey;

/**
 * Kind of object a notification is about; keys are the constant names in upper case.
 * <p>
 * Keys: account_active=ACCOUNT_ACTIVE, account_block=ACCOUNT_BLOCK, diff=DIFF, gateway=GATEWAY, rgst=RGST, session=SESSION, statement=STATEMENT, vfrs=VFRS.
 */
public enum ObjectType implements IEnumKey {
    account_active("ACCOUNT_ACTIVE"),
    account_block("ACCOUNT_BLOCK"),
    diff("DIFF"),
    gateway("GATEWAY"),
    rgst("RGST"),
    session("SESSION"),
    statement("STATEMENT"),
    vfrs("VFRS");

    private final String key;

    ObjectType(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }
}
