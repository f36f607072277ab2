/*
 * Builds two Hazelcast-backed ImdgProvider beans, a main one and a history one, each wired to its
 * own pair of single-thread executors: one for initializing the Hazelcast client and one for
 * waiting on the id generator. Both read their cluster settings from BackendApiSettings. The main
 * provider stops startup when its cluster members are missing, while the history provider only
 * logs a warning and is built with whatever search settings are present.
 */
package ru.tordenor.clearing.backendapi.config;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

import ru.tordenor.clearing.backendapi.config.element.BackendApiSettings;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.iml.hazelcast.service.HazelcastService;

@Configuration
public class BackEndApiImdgConfig {

    Logger log = LoggerFactory.getLogger(getClass());

    /**
     * The initializer pools wait for pending tasks on shutdown (waitForCompletion true); the
     * id-generator awaiter pools do not, so their running waits are not awaited when the context
     * closes.
     */
    @Bean(name = "taskExecutorHazelcastClientInitializer")
    public ThreadPoolTaskExecutor taskExecutorHazelcastClientInitializer() {
        return createThreadPoolTaskExecutor(1, true);
    }

    @Bean(name = "taskExecutorIdGeneratorAwaiter")
    public ThreadPoolTaskExecutor taskExecutorIdGeneratorAwaiter() {
        return createThreadPoolTaskExecutor(1, false);
    }

    @Bean(name = "taskExecutorHazelcastClientInitializerHist")
    public ThreadPoolTaskExecutor taskExecutorHazelcastClientInitializerHist() {
        return createThreadPoolTaskExecutor(1, true);
    }

    @Bean(name = "taskExecutorIdGeneratorAwaiterHist")
    public ThreadPoolTaskExecutor taskExecutorIdGeneratorAwaiterHist() {
        return createThreadPoolTaskExecutor(1, false);
    }

    @Autowired
    @Bean
    public ImdgProvider imdgProvider(
            @Qualifier("taskExecutorHazelcastClientInitializer") ThreadPoolTaskExecutor taskExecutorHazelcastClientInitializer,
            @Qualifier("taskExecutorIdGeneratorAwaiter") ThreadPoolTaskExecutor taskExecutorIdGeneratorAwaiter,
            BackendApiSettings clientSetting) {

        // A missing hazelcast block and missing cluster members are handled alike: the property
        // name is logged, then IllegalArgumentException aborts context creation.
        if (clientSetting.getHazelcast() == null || clientSetting.getHazelcast().getClusterMembers() == null) {
            log.warn("Property \"backend-api.hazelcast.cluster-members\" not set!");
            throw new IllegalArgumentException("Property \"backend-api.hazelcast.cluster-members\" not set");
        }

        ImdgProvider imdg = new HazelcastService(taskExecutorHazelcastClientInitializer, taskExecutorIdGeneratorAwaiter, clientSetting.getHazelcast());

        return imdg;
    }

    @Autowired
    @Bean
    public ImdgProvider imdgProviderHist(
            @Qualifier("taskExecutorHazelcastClientInitializerHist") ThreadPoolTaskExecutor taskExecutorHazelcastClientInitializer,
            @Qualifier("taskExecutorIdGeneratorAwaiterHist") ThreadPoolTaskExecutor taskExecutorIdGeneratorAwaiter,
            BackendApiSettings clientSetting) {

        // Unlike the main provider, this check only logs, so HazelcastService can receive null
        // search settings here.
        if (clientSetting.getHazelcastSearch() == null || clientSetting.getHazelcastSearch().getClusterMembers() == null) {
            log.warn("Property \"backend-api.hazelcast-search.cluster-members\" not set!");
        }

        ImdgProvider imdg = new HazelcastService(taskExecutorHazelcastClientInitializer, taskExecutorIdGeneratorAwaiter,
                clientSetting.getHazelcastSearch());

        return imdg;
    }

    /**
     * Sets only the core size, and the executor's default unbounded queue keeps the thread count
     * at that core size, so with maxPoolSz 1 tasks run one at a time and the rest wait in the
     * queue. Sizes above 2 also let idle core threads expire after 60 seconds.
     */
    private static ThreadPoolTaskExecutor createThreadPoolTaskExecutor(int maxPoolSz, boolean waitForCompletion) {
        ThreadPoolTaskExecutor pool = new ThreadPoolTaskExecutor();
        if (maxPoolSz > 2) {
            pool.setKeepAliveSeconds(60);
            pool.setAllowCoreThreadTimeOut(true);
        }
        pool.setCorePoolSize(maxPoolSz);
        pool.setWaitForTasksToCompleteOnShutdown(waitForCompletion);
        return pool;
    }
}
