/*
 * Builds the Hazelcast-backed in-memory data grid provider together with the two single-thread
 * executors it needs. Spring creates both executors as named beans first. It then passes them by
 * qualifier into the provider's constructor, along with the Hazelcast section of the service
 * settings.
 */
package ru.tordenor.clearing.reports.config;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

import ru.tordenor.clearing.reports.config.settings.ReportsServiceSettings;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.iml.hazelcast.service.HazelcastService;

@Configuration
public class ClearingImdgConfig {

    private static final int WORKER_KEEP_ALIVE_TIMEOUT_SEC = 60;

    /**
     * Создает пул потоков
     *
     * @param maxPoolSz максимальное количество потоков
     * @param waitForCompletion завершать выполнение после завершения потоков
     * @return пул потоков
     */
    private static ThreadPoolTaskExecutor createThreadPoolTaskExecutor(final int maxPoolSz, final boolean waitForCompletion) {
        final var pool = new ThreadPoolTaskExecutor();
        if (maxPoolSz > 2) {
            // если пулл большого размера, то освобождаем неиспользуемые потоки
            // по завершении таймаута
            pool.setKeepAliveSeconds(WORKER_KEEP_ALIVE_TIMEOUT_SEC);
            pool.setAllowCoreThreadTimeOut(true);
        }
        pool.setCorePoolSize(maxPoolSz);
        pool.setWaitForTasksToCompleteOnShutdown(waitForCompletion);
        return pool;
    }

    @Bean(name = "taskExecutorHazelcastClientInitializer")
    public ThreadPoolTaskExecutor taskExecutorHazelcastClientInitializer() {
        // This executor waits for queued tasks on shutdown, unlike the id-generator executor
        // below, which is created with false.
        return createThreadPoolTaskExecutor(1, true);
    }

    @Bean(name = "taskExecutorIdGeneratorAwaiter")
    public ThreadPoolTaskExecutor taskExecutorIdGeneratorAwaiter() {
        return createThreadPoolTaskExecutor(1, false);
    }

    @Autowired
    @Bean
    public ImdgProvider imdgProvider(
        @Qualifier("taskExecutorHazelcastClientInitializer") ThreadPoolTaskExecutor taskExecutorHazelcastClientInitializer,
        @Qualifier("taskExecutorIdGeneratorAwaiter") ThreadPoolTaskExecutor taskExecutorIdGeneratorAwaiter,
        ReportsServiceSettings settings) {

        return new HazelcastService(
            taskExecutorHazelcastClientInitializer,
            taskExecutorIdGeneratorAwaiter,
            settings.getHazelcast());
    }
}
