/*
 * Builds the Hazelcast-backed IMDG provider from the hazelcast section of the service settings. It
 * hands the provider two single-thread executors. One is registered as
 * taskExecutorHazelcastClientInitializer and lets its tasks finish on shutdown. The other is
 * registered as taskExecutorIdGeneratorAwaiter and does not wait for its tasks.
 */
package ru.tordenor.clearing.company.config;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

import ru.tordenor.clearing.company.config.settings.CompanyServiceSettings;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.iml.hazelcast.service.HazelcastService;

@Configuration
public class CompanyServiceImdgConfig {

    /**
     * maxPoolSz sets only the core size; the maximum size and queue are left at
     * ThreadPoolTaskExecutor defaults.
     */
    private static ThreadPoolTaskExecutor createThreadPoolTaskExecutor(final int maxPoolSz,
                                                                       final boolean waitForCompletion) {
        final ThreadPoolTaskExecutor pool = new ThreadPoolTaskExecutor();
        // Only pools larger than two threads let idle core threads expire after 60 seconds; the
        // size-1 pools made here keep their single thread for the life of the executor.
        if (maxPoolSz > 2) {
            pool.setKeepAliveSeconds(60);
            pool.setAllowCoreThreadTimeOut(true);
        }
        pool.setCorePoolSize(maxPoolSz);
        // true makes shutdown let queued and running tasks complete; false stops the executor
        // without waiting for them.
        pool.setWaitForTasksToCompleteOnShutdown(waitForCompletion);
        return pool;
    }

    @Bean(name = "taskExecutorHazelcastClientInitializer")
    public ThreadPoolTaskExecutor taskExecutorHazelcastClientInitializer() {
        return createThreadPoolTaskExecutor(1, true);
    }

    @Bean(name = "taskExecutorIdGeneratorAwaiter")
    public ThreadPoolTaskExecutor taskExecutorIdGeneratorAwaiter() {
        return createThreadPoolTaskExecutor(1, false);
    }

    /**
     * Both executors share the ThreadPoolTaskExecutor type, so the qualifiers pick each one by
     * bean name to avoid an ambiguous injection.
     */
    @Autowired
    @Bean
    public ImdgProvider imdgProvider(
            final @Qualifier("taskExecutorHazelcastClientInitializer") ThreadPoolTaskExecutor taskExecutorHazelcastClientInitializer,
            final @Qualifier("taskExecutorIdGeneratorAwaiter") ThreadPoolTaskExecutor taskExecutorIdGeneratorAwaiter,
            final CompanyServiceSettings settings) {
        return new HazelcastService(taskExecutorHazelcastClientInitializer, taskExecutorIdGeneratorAwaiter, settings.getHazelcast());
    }


}
