package ru.tordenor.platform.imdg.iml.hazelcast.adapter;

import com.hazelcast.transaction.TransactionContext;

import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgTransaction;
import ru.tordenor.platform.imdg.iml.hazelcast.service.HazelcastService;

/**
 * A Hazelcast transaction. Each {@link #beginTransaction()} opens a new transaction context; the maps
 * taken by {@link #getImdg} work in it while it is open, and on the plain maps otherwise.
 */
public class ImdgTransactionHazelcast implements ImdgTransaction {

    private final HazelcastService hazelcastService;
    private TransactionContext context;

    public ImdgTransactionHazelcast(HazelcastService hazelcastService) {
        this.hazelcastService = hazelcastService;
    }

    /**
     * @return the open transaction context, or null when no transaction is open
     */
    TransactionContext activeContext() {
        return context;
    }

    @Override
    public void beginTransaction() {
        if (context != null) {
            throw new IllegalStateException("transaction is already open");
        }
        TransactionContext newContext = hazelcastService.getHazelcast().newTransactionContext();
        newContext.beginTransaction();
        context = newContext;
    }

    @Override
    public void commitTransaction() {
        if (context == null) {
            throw new IllegalStateException("no open transaction");
        }
        context.commitTransaction();
        context = null;
    }

    @Override
    public void rollbackTransaction() {
        if (context != null) {
            TransactionContext rolledBack = context;
            context = null;
            rolledBack.rollbackTransaction();
        }
    }

    @Override
    public <T> Imdg<T> getImdg(String mapName, Class<T> clazz) {
        return new ImdgHazelcast<>(hazelcastService, mapName, clazz, this);
    }
}
