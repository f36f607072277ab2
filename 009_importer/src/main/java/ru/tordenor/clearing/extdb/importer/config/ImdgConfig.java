/*
 * Creates the ImdgProvider as a HazelcastService from two executor beans and the hazelcast section
 * of the settings. The qualifiers pick each executor by bean name, so renaming a bean breaks the
 * wiring. Both executors get one thread; the client-initializer pool waits for queued tasks at
 * shutdown, the id-generator pool does not.
 */
package ru.tordenor.clearing.extdb.importer.config;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

import ru.tordenor.clearing.extdb.importer.config.settings.ImportExtDBServiceSettings;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.iml.hazelcast.service.HazelcastService;

@Configuration
public class ImdgConfig {

    private static ThreadPoolTaskExecutor createThreadPoolTaskExecutor(int maxPoolSz, boolean waitForCompletion) {
        ThreadPoolTaskExecutor pool = new ThreadPoolTaskExecutor();
        // Only pools above 2 let idle threads, core ones included, end after 60 seconds; both
        // beans here pass 1, so their thread stays.
        if (maxPoolSz > 2) {
            pool.setKeepAliveSeconds(60);
            pool.setAllowCoreThreadTimeOut(true);
        }
        // Only the core size is set; with the default unbounded queue, extra tasks wait in the
        // queue instead of adding threads, so the pool stays at maxPoolSz.
        pool.setCorePoolSize(maxPoolSz);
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

    @Autowired
    @Bean
    public ImdgProvider imdgProvider(
        @Qualifier("taskExecutorHazelcastClientInitializer") ThreadPoolTaskExecutor taskExecutorHazelcastClientInitializer,
        @Qualifier("taskExecutorIdGeneratorAwaiter") ThreadPoolTaskExecutor taskExecutorIdGeneratorAwaiter,
        ImportExtDBServiceSettings settings
    ) {
        return new HazelcastService(taskExecutorHazelcastClientInitializer, taskExecutorIdGeneratorAwaiter,
                settings.getHazelcast());
    }

}
