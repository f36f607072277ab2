package ru.tordenor.platform.imdg.api;

/**
 * A transaction over several maps. The maps taken by {@link #getImdg} read and write inside the
 * transaction that {@link #beginTransaction()} opens.
 */
public interface ImdgTransaction {

    void beginTransaction();

    void commitTransaction();

    void rollbackTransaction();

    <T> Imdg<T> getImdg(String mapName, Class<T> clazz);
}
