/*
 * Builds the IMDG access for the service. Two named single-thread executors are created as beans
 * and passed, with the Hazelcast section of AccountServiceSettings, into a HazelcastService. That
 * service is exposed as the ImdgProvider bean that the other configuration classes inject. The two
 * executors differ only in whether shutdown waits for tasks already submitted.
 */
package ru.tordenor.clearing.account.config;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

import ru.tordenor.clearing.account.config.settings.AccountServiceSettings;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.iml.hazelcast.service.HazelcastService;

@Configuration
public class AccountServiceImdgConfig
{
    /**
     * Only the core size is set, so the pool runs that many threads. Idle core threads time out
     * after 60 seconds only when more than two are requested, so the one-thread pools below keep
     * their thread for the life of the context.
     */
    private static ThreadPoolTaskExecutor createThreadPoolTaskExecutor(int maxPoolSz, boolean waitForCompletion)
    {
        ThreadPoolTaskExecutor pool = new ThreadPoolTaskExecutor();
        if (maxPoolSz > 2)
        {
            pool.setKeepAliveSeconds(60);
            pool.setAllowCoreThreadTimeOut(true);
        }
        pool.setCorePoolSize(maxPoolSz);
        pool.setWaitForTasksToCompleteOnShutdown(waitForCompletion);
        
        return pool;
    }
    
    @Bean(name = "taskExecutorHazelcastClientInitializer")
    public ThreadPoolTaskExecutor taskExecutorHazelcastClientInitializer()
    {
        // Shutdown of this pool waits for tasks already submitted to finish; the awaiter pool
        // below passes false and does not wait.
        return createThreadPoolTaskExecutor(1, true);
    }
    
    @Bean(name = "taskExecutorIdGeneratorAwaiter")
    public ThreadPoolTaskExecutor taskExecutorIdGeneratorAwaiter()
    {
        return createThreadPoolTaskExecutor(1, false);
    }
    
    @Autowired
    @Bean
    public ImdgProvider imdgProvider(
            @Qualifier("taskExecutorHazelcastClientInitializer") ThreadPoolTaskExecutor taskExecutorHazelcastClientInitializer,
            @Qualifier("taskExecutorIdGeneratorAwaiter") ThreadPoolTaskExecutor taskExecutorIdGeneratorAwaiter,
            AccountServiceSettings settings)
    {
        return new HazelcastService(taskExecutorHazelcastClientInitializer, taskExecutorIdGeneratorAwaiter, settings.getHazelcast());
    }
}
