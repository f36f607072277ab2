/*
 * Creates two single-thread executors and passes both, with the Hazelcast section of the settings,
 * to the HazelcastService that serves as the ImdgProvider for the other beans. Spring picks each
 * executor by bean name through the qualifiers, so renaming a bean means changing the matching
 * qualifier too.
 */
package ru.tordenor.clearing.trade.importer.config;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

import ru.tordenor.clearing.trade.importer.config.settings.ImportTradeServiceSettings;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.iml.hazelcast.service.HazelcastService;

@Configuration
public class ImdgConfig {

    /**
     * maxPoolSz becomes the core pool size. Keep-alive and core-thread timeout are set only above
     * 2, so with 1 the single core thread never times out.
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

    @Bean(name = "taskExecutorHazelcastClientInitializer")
    public ThreadPoolTaskExecutor taskExecutorHazelcastClientInitializer() {
        // On shutdown this executor waits for its queued tasks to finish; the id-generator
        // executor below shuts down without waiting.
        return createThreadPoolTaskExecutor(1, true);
    }

    @Bean(name = "taskExecutorIdGeneratorAwaiter")
    public ThreadPoolTaskExecutor taskExecutorIdGeneratorAwaiter() {
        return createThreadPoolTaskExecutor(1, false);
    }

    @Autowired
    @Bean
    public ImdgProvider imdgProvider(@Qualifier("taskExecutorHazelcastClientInitializer") ThreadPoolTaskExecutor taskExecutorHazelcastClientInitializer,
                                     @Qualifier("taskExecutorIdGeneratorAwaiter") ThreadPoolTaskExecutor taskExecutorIdGeneratorAwaiter,
                                     ImportTradeServiceSettings settings) {
        return new HazelcastService(taskExecutorHazelcastClientInitializer, taskExecutorIdGeneratorAwaiter, settings.getHazelcast());
    }

}
