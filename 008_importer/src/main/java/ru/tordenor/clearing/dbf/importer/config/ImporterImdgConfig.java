package ru.tordenor.clearing.dbf.importer.config;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

import ru.tordenor.clearing.dbf.importer.config.settings.ImportDBFServiceSettings;
import ru.tordenor.platform.imdg.iml.hazelcast.service.HazelcastService;

/**
 * Конфигурация платформы distributed-кэширования - hazelcast
 */
@Configuration
public class ImporterImdgConfig {

    /**
     * Метод создания ThreadPoolTaskExecutor
     *
     * @param maxPoolSz          размер основного пула потоков
     * @param waitForCompletion флаг определяющий нужно ли дожидаться окончания работы потока при завершении контекста
     * @return созданный объект ThreadPoolTaskExecutor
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

    /**
     * Метод создаания taskExecutorHazelcastClientInitializer
     *
     * @return запрошенный ThreadPoolTaskExecutor
     */
    @Bean(name = "taskExecutorHazelcastClientInitializer")
    public ThreadPoolTaskExecutor taskExecutorHazelcastClientInitializer() {
        return createThreadPoolTaskExecutor(1, true);
    }

    /**
     * Метод создаания taskExecutorIdGeneratorAwaiter
     *
     * @return запрошенный ThreadPoolTaskExecutor
     */
    @Bean(name = "taskExecutorIdGeneratorAwaiter")
    public ThreadPoolTaskExecutor taskExecutorIdGeneratorAwaiter() {
        return createThreadPoolTaskExecutor(1, false);
    }

    /**
     * Метод создания бина для доступа к IMDG
     *
     * @param taskExecutorHazelcastClientInitializer инициализирует клиента IMDG
     * @param taskExecutorIdGeneratorAwaiter         ожидает готовности генератора идентификаторов IMDG
     * @param settings                               Настройки
     * @return Проинициализированный бин
     */
    @Autowired
    @Bean
    public HazelcastService imdgProvider(
            @Qualifier("taskExecutorHazelcastClientInitializer") ThreadPoolTaskExecutor taskExecutorHazelcastClientInitializer,
            @Qualifier("taskExecutorIdGeneratorAwaiter") ThreadPoolTaskExecutor taskExecutorIdGeneratorAwaiter,
            ImportDBFServiceSettings settings
    ) {
        return new HazelcastService(
                taskExecutorHazelcastClientInitializer,
                taskExecutorIdGeneratorAwaiter,
                settings.getHazelcast()
        );
    }
}
