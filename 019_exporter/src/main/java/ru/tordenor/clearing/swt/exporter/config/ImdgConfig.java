/*
 * Builds the in-memory data grid provider for the exporter. Two single-thread executors are
 * created as beans and handed, with the Hazelcast settings, to a HazelcastService that serves as
 * the ImdgProvider. The Kafka sender configuration then gets its grid map and ID generator from
 * that provider.
 */
package ru.tordenor.clearing.swt.exporter.config;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

import ru.tordenor.clearing.swt.exporter.config.settings.ExportSwtServiceSettings;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.iml.hazelcast.service.HazelcastService;

@Configuration
public class ImdgConfig {
    private static ThreadPoolTaskExecutor createThreadPoolTaskExecutor(
            int maxPoolSz,
            boolean waitForCompletion
    )
    {
        ThreadPoolTaskExecutor pool = new ThreadPoolTaskExecutor();

        // Idle-thread timeout applies only above two threads; both beans here pass 1, so their
        // single core thread stays alive for the executor's lifetime.
        if (maxPoolSz > 2) {
            pool.setKeepAliveSeconds(60);
            pool.setAllowCoreThreadTimeOut(true);
        }
        pool.setCorePoolSize(maxPoolSz);
        // True makes shutdown let queued and running tasks finish instead of interrupting them.
        pool.setWaitForTasksToCompleteOnShutdown(waitForCompletion);
        return pool;
    }

    @Bean(name = "taskExecutorHazelcastClientInitializer")
    public ThreadPoolTaskExecutor taskExecutorHazelcastClientInitializer() {
        return createThreadPoolTaskExecutor(1, true);
    }

    @Bean(name = "taskExecutorIdGeneratorAwaiter")
    public ThreadPoolTaskExecutor taskExecutorIdGeneratorAwaiter() {
        // Unlike the client initializer pool, this one does not wait for its tasks at shutdown.
        return createThreadPoolTaskExecutor(1, false);
    }

    @Bean("imdgProvider")
    public ImdgProvider imdgProvider(
            @Qualifier("taskExecutorHazelcastClientInitializer") ThreadPoolTaskExecutor taskExecutorHazelcastClientInitializer,
            @Qualifier("taskExecutorIdGeneratorAwaiter") ThreadPoolTaskExecutor taskExecutorIdGeneratorAwaiter,
            ExportSwtServiceSettings settings
    )
    {
        return new HazelcastService(taskExecutorHazelcastClientInitializer, taskExecutorIdGeneratorAwaiter,
                settings.getHazelcast());
    }

}
