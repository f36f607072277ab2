package ru.tordenor.clearing.dbf.exporter.config;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

import ru.tordenor.clearing.dbf.exporter.config.settings.ExportDBFServiceSettings;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.iml.hazelcast.config.HazelcastClientParams;
import ru.tordenor.platform.imdg.iml.hazelcast.service.HazelcastService;

@Configuration
@EnableConfigurationProperties
@ComponentScan(basePackages = {"ru.tordenor.clearing.dbf.exporter"})
public class ImdgConfig {


	/**
	 * Исполнитель задачи для инициализации клиента Hazelcast.
	 * Пул из одного потока.
	 */
	@Bean("taskExecutorHazelcastClientInitializer")
	public ThreadPoolTaskExecutor taskExecutorHazelcastClientInitializer() {
		return createThreadPoolTaskExecutor(1, true);
	}

	/**
	 * Исполнитель задачи для ожидания очередного значения идентификатора.
	 * Пул из одного потока.
	 */
	@Bean("taskExecutorIdGeneratorAwaiter")
	public ThreadPoolTaskExecutor taskExecutorIdGeneratorAwaiter() {
		return createThreadPoolTaskExecutor(1, false);
	}

	/**
	 * ImdgProvider на основе Hazelcast.
	 * @param taskExecutorHazelcastClientInitializer Исполнитель задачи
	 *                                               для инициализации клиента Hazelcast
	 * @param taskExecutorIdGeneratorAwaiter Исполнитель задачи для ожидания
	 *                                       очередного значения идентификатора.
	 * @param settings Настройки сервиса
	 * @return Singleton сервиса {@link ImdgProvider}
	 */
	@Bean("imdgProvider")
	public ImdgProvider imdgProvider(
		@Qualifier("taskExecutorHazelcastClientInitializer") ThreadPoolTaskExecutor taskExecutorHazelcastClientInitializer,
		@Qualifier("taskExecutorIdGeneratorAwaiter") ThreadPoolTaskExecutor taskExecutorIdGeneratorAwaiter,
		ExportDBFServiceSettings settings
	) {
		HazelcastClientParams params = new HazelcastClientParams();
		params.setClusterMembers(settings.getHazelcast().getClusterMembers());
		params.setLogin(settings.getHazelcast().getLogin());
		params.setPassword(settings.getHazelcast().getPassword());
		return new HazelcastService(taskExecutorHazelcastClientInitializer,
			taskExecutorIdGeneratorAwaiter,
			params);
	}

	@Bean("executor")
	public ThreadPoolTaskExecutor executor(ExportDBFServiceSettings settings) {
		ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
		executor.setMaxPoolSize(settings.getCommon().getThreadsCount());
		executor.setCorePoolSize(settings.getCommon().getThreadsCount());
		executor.setThreadNamePrefix("dbf-exporter");
		executor.setWaitForTasksToCompleteOnShutdown(true);
		executor.setAwaitTerminationSeconds(300);
		executor.initialize();
		return executor;
	}

	/**
	 * Создание инстанции {@link ThreadPoolTaskExecutor}.
	 * @param maxPoolSz Размер пула потоков
	 * @param waitForCompletion Дожидаться завершения всех задач при остановке.
	 *                          {@code true} - да, дожидаться; {@code false} - нет.
	 * @return ThreadPoolTaskExecutor
	 */
	private static ThreadPoolTaskExecutor createThreadPoolTaskExecutor(int maxPoolSz, boolean waitForCompletion) {
		ThreadPoolTaskExecutor pool = new ThreadPoolTaskExecutor();
		if (maxPoolSz > 2) {
			// Способ дожидаться закрытия неиспользуемых потоков задается тремя параметрами:
			// - waitForTasksToCompleteOnShutdown - true (пусть выполняются задачи даже после завершения пула)
			// - keepAliveSeconds - секунды ожидания перед закрытием неиспользуемых потоков
			// - allowCoreThreadTimeOut - позволяет закрывать все неиспользуемые потоки пула
			pool.setKeepAliveSeconds(60);
			pool.setAllowCoreThreadTimeOut(true);
		}
		pool.setCorePoolSize(maxPoolSz);
		pool.setWaitForTasksToCompleteOnShutdown(waitForCompletion);
		return pool;
	}


}
