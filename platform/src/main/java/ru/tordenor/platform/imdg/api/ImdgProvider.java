package ru.tordenor.platform.imdg.api;

/**
 * Entry point to the data grid: maps by name and class, the id generator and transactions.
 */
public interface ImdgProvider {

    <T> Imdg<T> getImdg(String mapName, Class<T> clazz);

    ImdgId getImdgIdGenerator();

    ImdgTransaction newTransaction();

    /**
     * Blocks until the grid is reached and its storage has been loaded.
     */
    void waitAvailable();
}
