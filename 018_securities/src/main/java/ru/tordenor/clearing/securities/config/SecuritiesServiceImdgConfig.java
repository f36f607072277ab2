/*
 * Sets up the Hazelcast-backed ImdgProvider from the hazelcast section of the settings and gives
 * it two single-thread executors. One executor is used for client initialization and the other for
 * waiting on the ID generator. They differ only in shutdown behaviour: the initializer executor
 * waits for queued tasks to finish, the awaiter executor does not.
 */
package ru.tordenor.clearing.securities.config;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

import ru.tordenor.clearing.securities.config.element.SecuritiesServiceSettings;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.iml.hazelcast.service.HazelcastService;

/**
 * Класс конфигурации сервиса Справочник (SecuritiesService), в части подсистемы IMDG
 *
 * @see Configuration
 * @see ThreadPoolTaskExecutor
 * @see ImdgProvider
 */
@Configuration
public class SecuritiesServiceImdgConfig {
    @Bean(name = "taskExecutorHazelcastClientInitializer")
    public ThreadPoolTaskExecutor taskExecutorHazelcastClientInitializer() {
        return createThreadPoolTaskExecutor(1, true);
    }

    @Bean(name = "taskExecutorIdGeneratorAwaiter")
    public ThreadPoolTaskExecutor taskExecutorIdGeneratorAwaiter() {
        return createThreadPoolTaskExecutor(1, false);
    }

    @Autowired
    @Bean
    public ImdgProvider imdgProvider(@Qualifier("taskExecutorHazelcastClientInitializer")
                                           ThreadPoolTaskExecutor taskExecutorHazelcastClientInitializer,
                                     @Qualifier("taskExecutorIdGeneratorAwaiter")
                                           ThreadPoolTaskExecutor taskExecutorIdGeneratorAwaiter,
                                     SecuritiesServiceSettings settings) {
        return new HazelcastService(taskExecutorHazelcastClientInitializer, taskExecutorIdGeneratorAwaiter,
                settings.getHazelcast());
    }

    /**
     * Sets only the core pool size, so the maximum stays at the executor default. The keep-alive
     * and core-thread timeout branch applies only above two threads; both callers pass 1, so it is
     * skipped and each pool keeps its single core thread. For example, (1, true) gives one core
     * thread that waits for its tasks on shutdown.
     */
    private static ThreadPoolTaskExecutor createThreadPoolTaskExecutor(int maxPoolSz,
                                                                boolean waitForCompletion) {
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
