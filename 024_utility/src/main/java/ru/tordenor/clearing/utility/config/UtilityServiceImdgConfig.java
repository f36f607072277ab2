/*
 * Creates the Hazelcast-backed ImdgProvider from which KafkaConfig and the services obtain their
 * maps and id generator. The provider receives two executors and the Hazelcast client parameters
 * read from UtilityServiceSettings.
 */
package ru.tordenor.clearing.utility.config;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

import ru.tordenor.clearing.utility.config.settings.UtilityServiceSettings;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.iml.hazelcast.service.HazelcastService;

@Configuration
public class UtilityServiceImdgConfig {

    @Bean(name = "taskExecutorHazelcastClientInitializer")
    public ThreadPoolTaskExecutor taskExecutorHazelcastClientInitializer() {
        // True here, so shutdown waits for the client initializer's queued work to finish.
        return createThreadPoolTaskExecutor(1, true);
    }

    @Bean(name = "taskExecutorIdGeneratorAwaiter")
    public ThreadPoolTaskExecutor taskExecutorIdGeneratorAwaiter() {
        // False here, so pending tasks of the id-generator awaiter are not waited for on shutdown.
        return createThreadPoolTaskExecutor(1, false);
    }

    @Autowired
    @Bean
    public ImdgProvider imdgProvider(@Qualifier("taskExecutorHazelcastClientInitializer")
                                             ThreadPoolTaskExecutor taskExecutorHazelcastClientInitializer,
                                     @Qualifier("taskExecutorIdGeneratorAwaiter")
                                             ThreadPoolTaskExecutor taskExecutorIdGeneratorAwaiter,
                                     UtilityServiceSettings settings) {
        return new HazelcastService(taskExecutorHazelcastClientInitializer,
                taskExecutorIdGeneratorAwaiter,
                settings.getHazelcast());
    }

    /**
     * Only the core pool size is set. Under Spring's default unbounded queue, extra tasks wait
     * instead of adding threads, so a size of 1 runs tasks one at a time.
     */
    private static ThreadPoolTaskExecutor createThreadPoolTaskExecutor(int maxPoolSz, boolean waitForCompletion) {
        ThreadPoolTaskExecutor pool = new ThreadPoolTaskExecutor();
        // Both callers pass 1, so this keep-alive and core-timeout branch is skipped for them.
        if (maxPoolSz > 2) {
            pool.setKeepAliveSeconds(60);
            pool.setAllowCoreThreadTimeOut(true);
        }
        pool.setCorePoolSize(maxPoolSz);
        pool.setWaitForTasksToCompleteOnShutdown(waitForCompletion);
        return pool;
    }
}
