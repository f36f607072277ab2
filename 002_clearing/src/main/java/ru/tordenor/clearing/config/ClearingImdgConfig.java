/*
 * Builds the in-memory data grid provider for the service. Two single-thread task executors are
 * created and passed, together with the Hazelcast settings, to a HazelcastService that becomes the
 * ImdgProvider bean. Other configuration classes inject that provider to get grid maps and the id
 * generator.
 */
package ru.tordenor.clearing.config;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

import ru.tordenor.clearing.config.element.ClearingServiceSettings;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.iml.hazelcast.service.HazelcastService;

@Configuration
public class ClearingImdgConfig {

	/**
	 * The given size becomes the core pool size. The keep-alive and core-thread timeout are
	 * applied only for sizes above 2, so both beans here, which pass 1, keep their single core
	 * thread alive.
	 */
	private static ThreadPoolTaskExecutor createThreadPoolTaskExecutor(int maxPoolSz, boolean waitForCompletion) {
		ThreadPoolTaskExecutor pool = new ThreadPoolTaskExecutor();

		if (maxPoolSz > 2) {
			pool.setKeepAliveSeconds(60);
			pool.setAllowCoreThreadTimeOut(true);
		}

		pool.setCorePoolSize(maxPoolSz);
		// The initializer pool waits for its running tasks on shutdown, while the id generator
		// awaiter pool does not.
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
			ClearingServiceSettings settings) {

		return new HazelcastService(taskExecutorHazelcastClientInitializer, taskExecutorIdGeneratorAwaiter,
				settings.getHazelcast());
	}
}
