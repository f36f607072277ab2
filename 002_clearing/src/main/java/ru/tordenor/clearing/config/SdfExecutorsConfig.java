/*
 * Collects the six SDF executor beans into one map keyed by SdfTable, registered under the name
 * sdfExecutors, so callers can choose an executor by table. Spring builds each executor first and
 * injects it into the factory method.
 */
package ru.tordenor.clearing.config;

import java.util.HashMap;
import java.util.Map;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import ru.tordenor.clearing.service.executors.AbstractExecutor;
import ru.tordenor.clearing.service.executors.Sdf01Executor;
import ru.tordenor.clearing.service.executors.Sdf04Executor;
import ru.tordenor.clearing.service.executors.Sdf08Executor;
import ru.tordenor.clearing.service.executors.Sdf13Executor;
import ru.tordenor.clearing.service.executors.Sdf21Executor;
import ru.tordenor.clearing.service.executors.Sdf57Executor;
import ru.tordenor.platform.enumeration.SdfTable;

@Configuration
public class SdfExecutorsConfig {

	@Bean("sdfExecutors")
	public Map<SdfTable, AbstractExecutor<?>> executorsMap(Sdf01Executor sdf01Executor,
	                                                       Sdf57Executor sdf57Executor,
	                                                       Sdf04Executor sdf04Executor,
	                                                       Sdf13Executor sdf13Executor,
	                                                       Sdf08Executor sdf08Executor,
	                                                       Sdf21Executor sdf21Executor) {

		// A table with no entry here gives null on lookup. Adding an executor means adding both a
		// method parameter and a put call.
		Map<SdfTable, AbstractExecutor<?>> executors = new HashMap<>();
		executors.put(SdfTable.SDF_01, sdf01Executor);
		executors.put(SdfTable.SDF_57, sdf57Executor);
		executors.put(SdfTable.SDF_04, sdf04Executor);
		executors.put(SdfTable.SDF_13, sdf13Executor);
		executors.put(SdfTable.SDF_08, sdf08Executor);
		executors.put(SdfTable.SDF_21, sdf21Executor);

		return executors;
	}
}
