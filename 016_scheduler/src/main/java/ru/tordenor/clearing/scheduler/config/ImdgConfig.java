/*
 * Builds the grid provider for the service. Two single-thread executors are created as named beans
 * and passed to a HazelcastService together with the Hazelcast client parameters from the service
 * settings. That service is exposed as the ImdgProvider the rest of the context injects. The two
 * executors differ only in how they behave on shutdown.
 */
package ru.tordenor.clearing.scheduler.config;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

import ru.tordenor.clearing.scheduler.config.settings.SchedulerServiceSettings;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.iml.hazelcast.service.HazelcastService;

@Configuration
public class ImdgConfig {

  /**
   * Only the core pool size is set; the maximum pool size and queue capacity keep the
   * ThreadPoolTaskExecutor defaults.
   */
  private static ThreadPoolTaskExecutor createThreadPoolTaskExecutor(int maxPoolSz, boolean waitForCompletion) {

    ThreadPoolTaskExecutor pool = new ThreadPoolTaskExecutor();

    // Core-thread timeout applies only to pools larger than two, so both single-thread beans here
    // keep their one thread alive while idle.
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
    // Waits for pending tasks to finish on shutdown, unlike the id-generator executor.
    return createThreadPoolTaskExecutor(1, true);
  }

  @Bean(name = "taskExecutorIdGeneratorAwaiter")
  public ThreadPoolTaskExecutor taskExecutorIdGeneratorAwaiter() {
    // Shutdown does not wait for queued tasks here.
    return createThreadPoolTaskExecutor(1, false);
  }

  @Autowired
  @Bean
  public ImdgProvider imdgProvider(
      @Qualifier("taskExecutorHazelcastClientInitializer") final ThreadPoolTaskExecutor taskExecutorHazelcastClientInitializer,
      @Qualifier("taskExecutorIdGeneratorAwaiter") final ThreadPoolTaskExecutor taskExecutorIdGeneratorAwaiter,
      final SchedulerServiceSettings settings) {

    return new HazelcastService(taskExecutorHazelcastClientInitializer, taskExecutorIdGeneratorAwaiter,
        settings.getHazelcast());
  }

}
