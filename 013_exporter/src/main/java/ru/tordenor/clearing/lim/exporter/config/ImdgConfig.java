/*
 * Builds the beans for the platform IMDG client: two single-thread executors and a
 * HazelcastService that uses both, together with the Hazelcast section of
 * ExportLimServiceSettings. One executor runs the client connection task and finishes its queued
 * tasks on shutdown; the other waits for id generation results and is dropped at shutdown without
 * waiting. The imdgProvider method picks each executor by bean name, so the names in @Bean and
 * @Qualifier must stay in step.
 */
package ru.tordenor.clearing.lim.exporter.config;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

import ru.tordenor.clearing.lim.exporter.config.settings.ExportLimServiceSettings;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.iml.hazelcast.service.HazelcastService;

/**
 * Настройки платформенной imdg
 */
@Configuration
public class ImdgConfig {

    /**
     * Создаёт пул потоков заданного размера
     */
    private static ThreadPoolTaskExecutor createThreadPoolTaskExecutor(int maxPoolSz, boolean waitForCompletition) {
        var pool = new ThreadPoolTaskExecutor();
        // Only pools larger than two threads let idle core threads expire after 60 seconds. Both
        // beans here pass 1, so their single thread is kept.
        if (maxPoolSz > 2) {
            pool.setKeepAliveSeconds(60);
            pool.setAllowCoreThreadTimeOut(true);
        }
        // Only the core size is set. With the executor's default unbounded queue, that is the
        // number of threads that actually run, and extra tasks wait in the queue.
        pool.setCorePoolSize(maxPoolSz);
        pool.setWaitForTasksToCompleteOnShutdown(waitForCompletition);
        return pool;
    }

    /**
     * Исполнитель задачи соединения с imdg
     */
    @Bean(name = "taskExecutorHazelcastClientInitializer")
    public ThreadPoolTaskExecutor taskExecutorHazelcastClientInitializer() {
        return createThreadPoolTaskExecutor(1, true);
    }

    /**
     * Исполнитель задачи ожидания результата создания id платформенной imdg
     *
     * При выключении сервиса завершения задач не дожидаемся
     */
    @Bean(name = "taskExecutorIdGeneratorAwaiter")
    public ThreadPoolTaskExecutor taskExecutorIdGeneratorAwaiter() {
        return createThreadPoolTaskExecutor(1, false);
    }

    /**
     * Интерфейс взаимодействия с платформенной imdg
     */
    @Bean(value = "imdgProvider")
    public ImdgProvider imdgProvider(@Qualifier("taskExecutorHazelcastClientInitializer") ThreadPoolTaskExecutor taskExecutorHazelcastClientInitializer,
                                     @Qualifier("taskExecutorIdGeneratorAwaiter") ThreadPoolTaskExecutor taskExecutorIdGeneratorAwaiter,
                                     ExportLimServiceSettings settings) {
        // The executors go in this order: the connection initializer first, then the id-generator
        // awaiter.
        return new HazelcastService(
                taskExecutorHazelcastClientInitializer,
                taskExecutorIdGeneratorAwaiter,
                settings.getHazelcast());
    }
}
