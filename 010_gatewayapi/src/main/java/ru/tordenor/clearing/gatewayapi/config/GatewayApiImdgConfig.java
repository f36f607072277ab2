/*
 * Builds the Hazelcast-backed IMDG provider from the hazelcast section of GatewayApiSettings,
 * handing it two single-thread task executors made by one helper. The initializer executor waits
 * for queued tasks on shutdown, and the id-generator awaiter does not. The qualifiers on
 * imdgProvider's parameters pick each executor by bean name.
 */
package ru.tordenor.clearing.gatewayapi.config;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.iml.hazelcast.service.HazelcastService;

@Configuration
public class GatewayApiImdgConfig {

    /**
     * Only the core size is set, so the maximum pool size stays at ThreadPoolTaskExecutor's
     * default.
     */
    private static ThreadPoolTaskExecutor createThreadPoolTaskExecutor(int maxPoolSz,
                                                                       boolean waitForCompletion) {
        ThreadPoolTaskExecutor pool = new ThreadPoolTaskExecutor();
        // Core threads may time out after 60 idle seconds only for sizes above 2. Both callers
        // pass 1, so this branch is skipped and their single thread is kept.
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
        return createThreadPoolTaskExecutor(1, true);
    }

    @Bean(name = "taskExecutorIdGeneratorAwaiter")
    public ThreadPoolTaskExecutor taskExecutorIdGeneratorAwaiter() {
        return createThreadPoolTaskExecutor(1, false);
    }

    @Bean
    public ImdgProvider imdgProvider(@Qualifier("taskExecutorHazelcastClientInitializer") ThreadPoolTaskExecutor taskExecutorHazelcastClientInitializer,
                                     @Qualifier("taskExecutorIdGeneratorAwaiter") ThreadPoolTaskExecutor taskExecutorIdGeneratorAwaiter,
                                     GatewayApiSettings settings) {
        // Argument order matters: the initializer executor comes first, then the id-generator
        // awaiter, then the Hazelcast client params.
        return new HazelcastService(taskExecutorHazelcastClientInitializer,
                taskExecutorIdGeneratorAwaiter,
                settings.getHazelcast());
    }
}
