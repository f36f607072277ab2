/*
 * Lists three user roles, Admin, Security and Superviser; each role's key is its constant name,
 * and getKey returns it unchanged.
 */
package ru.tordenor.platform.enumeration;

import ru.tordenor.platform.utils.enumeration.IEnumKey;

/**
 * User roles.
 * <p>
 * Keys: Admin=Admin, Security=Security, Superviser=Superviser.
 */
public enum UserRole implements IEnumKey {
    Admin("Admin"),
    Security("Security"),
    Superviser("Superviser");

    private final String key;

    UserRole(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }
}
