/*
 * Connects a Hazelcast client to the configured members and group and hands out map wrappers,
 * transactions and an id generator built on it. Three futures chain the start-up: connecting
 * creates the client on the first executor, hazelcast completes with that same instance, and
 * available completes on the second executor once the server's storage flag is raised.
 * getHazelcast waits on hazelcast only, while waitAvailable and every id request also wait on
 * available. destroy shuts the client down whether or not it has connected yet.
 */
package ru.tordenor.platform.imdg.iml.hazelcast.service;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.Executor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;

import com.hazelcast.client.HazelcastClient;
import com.hazelcast.client.config.ClientConfig;
import com.hazelcast.core.HazelcastInstance;

import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgId;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.ImdgTransaction;
import ru.tordenor.platform.imdg.iml.hazelcast.adapter.ImdgHazelcast;
import ru.tordenor.platform.imdg.iml.hazelcast.adapter.ImdgTransactionHazelcast;
import ru.tordenor.platform.imdg.iml.hazelcast.config.HazelcastClientParams;
import ru.tordenor.platform.imdg.iml.hazelcast.util.HazelcastHelper;

/**
 * The data grid reached through a Hazelcast 3 client. The client connects in the background on the
 * first executor; the second one then waits until the server has loaded its storage and seeded the
 * id generator. Calls that need the client block until it has connected.
 */
public class HazelcastService implements ImdgProvider, DisposableBean {
    private static final Logger log = LoggerFactory.getLogger(HazelcastService.class);

    /**
     * Delay between reads of the storage flag; the wait is logged only once.
     */
    private static final long STORAGE_STATE_POLL_MILLIS = 1000L;

    private final CompletableFuture<HazelcastInstance> connecting;
    private final CompletableFuture<HazelcastInstance> hazelcast;
    private final CompletableFuture<HazelcastInstance> available;
    /**
     * Every id request waits for the storage flag, since the server seeds this generator, so ids
     * are taken only after seeding.
     */
    private final ImdgId idGenerator = () -> {
        waitAvailable();
        return getHazelcast().getIdGenerator(HazelcastHelper.ID_GENERATOR_NAME).newId();
    };

    public HazelcastService(Executor taskExecutorHazelcastClientInitializer, Executor taskExecutorIdGeneratorAwaiter,
                            HazelcastClientParams params) {
        ClientConfig config = clientConfig(params);
        connecting = CompletableFuture.supplyAsync(() -> HazelcastClient.newHazelcastClient(config),
                taskExecutorHazelcastClientInitializer);
        // A separate stage on connecting, so destroy can cancel it without cancelling connecting,
        // whose client is still shut down when it arrives.
        hazelcast = connecting.thenApply(hazelcastInstance -> hazelcastInstance);
        // thenApplyAsync runs the polling on the second executor, not on the thread that
        // connected.
        available = hazelcast.thenApplyAsync(HazelcastService::awaitStorageState, taskExecutorIdGeneratorAwaiter);
    }

    private static ClientConfig clientConfig(HazelcastClientParams params) {
        ClientConfig config = new ClientConfig();
        // Keep trying until the members come up: the programs may start before the grid.
        config.getNetworkConfig().setConnectionAttemptLimit(Integer.MAX_VALUE);
        if (params != null) {
            if (params.getClusterMembers() != null) {
                // Example: " host1:5701, ,host2:5701" adds host1:5701 and host2:5701; blank pieces
                // are skipped and the others trimmed.
                for (String address : params.getClusterMembers().split(",")) {
                    if (!address.isBlank()) {
                        config.getNetworkConfig().addAddress(address.trim());
                    }
                }
            }
            if (params.getLogin() != null) {
                config.getGroupConfig().setName(params.getLogin());
            }
            if (params.getPassword() != null) {
                config.getGroupConfig().setPassword(params.getPassword());
            }
        }
        return config;
    }

    private static HazelcastInstance awaitStorageState(HazelcastInstance hazelcastInstance) {
        boolean logged = false;
        // Reads the flag on each pass; a missing or false flag keeps the loop polling with no time
        // limit.
        while (!HazelcastHelper.imdgSystem_getStorageState(hazelcastInstance)) {
            if (!logged) {
                log.info("waiting for the IMDG storage to be loaded");
                logged = true;
            }
            try {
                Thread.sleep(STORAGE_STATE_POLL_MILLIS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and fails the available future, so every later
                // waitAvailable throws.
                Thread.currentThread().interrupt();
                throw new IllegalStateException("interrupted while waiting for the IMDG storage", e);
            }
        }
        log.info("IMDG storage is available");
        return hazelcastInstance;
    }

    private static HazelcastInstance join(CompletableFuture<HazelcastInstance> future) {
        try {
            return future.join();
        } catch (CompletionException e) {
            // Passes on the real cause, such as a connection failure. A cancelled future throws
            // CancellationException, which is not caught here.
            throw new IllegalStateException("IMDG is not available", e.getCause());
        }
    }

    /**
     * @return the client, once it has connected
     */
    public HazelcastInstance getHazelcast() {
        return join(hazelcast);
    }

    @Override
    public <T> Imdg<T> getImdg(String mapName, Class<T> clazz) {
        // No transaction, so these maps always work on the plain IMap.
        return new ImdgHazelcast<>(this, mapName, clazz, null);
    }

    @Override
    public ImdgId getImdgIdGenerator() {
        return idGenerator;
    }

    @Override
    public ImdgTransaction newTransaction() {
        return new ImdgTransactionHazelcast(this);
    }

    @Override
    public void waitAvailable() {
        join(available);
    }

    @Override
    public void destroy() {
        // getNow(null) lets shutdown go ahead without blocking on a client that is still
        // connecting.
        HazelcastInstance hazelcastInstance = hazelcast.getNow(null);
        if (hazelcastInstance != null) {
            hazelcastInstance.shutdown();
        } else {
            hazelcast.cancel(false);
            // If the connection succeeds later, the client is shut down as soon as it exists; if
            // it fails, nothing runs.
            connecting.thenAccept(HazelcastInstance::shutdown);
        }
    }
}
