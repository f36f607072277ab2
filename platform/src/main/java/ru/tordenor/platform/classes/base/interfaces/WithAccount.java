package ru.tordenor.platform.classes.base.interfaces;

/**
 * An object that names the account it belongs to (for example an incoming SDF row).
 */
public interface WithAccount {
    String getAccount();
}
