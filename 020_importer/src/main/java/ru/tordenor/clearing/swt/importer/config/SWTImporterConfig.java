/*
 * Central importer configuration. It binds the settings, scans the importer package for
 * components, and defines the stage list, the worker thread pool and the table registry keyed by
 * table kind.
 */
package ru.tordenor.clearing.swt.importer.config;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

import ru.tordenor.clearing.swt.importer.config.settings.ImportSWTServiceSettings;
import ru.tordenor.clearing.swt.importer.logic.data.enums.ETable;
import ru.tordenor.clearing.swt.importer.logic.data.tables.AbstractTable;
import ru.tordenor.clearing.swt.importer.logic.data.tables.SDf08Table;
import ru.tordenor.clearing.swt.importer.logic.data.tables.SDf10Table;
import ru.tordenor.clearing.swt.importer.logic.data.tables.SDf13Table;
import ru.tordenor.clearing.swt.importer.logic.data.tables.SDf20Table;
import ru.tordenor.clearing.swt.importer.logic.data.tables.SDf21Table;
import ru.tordenor.clearing.swt.importer.logic.stages.ChangeDirOfFileStage;
import ru.tordenor.clearing.swt.importer.logic.stages.ImportToDB;
import ru.tordenor.clearing.swt.importer.logic.stages.LoadFileFromDisk;
import ru.tordenor.clearing.swt.importer.logic.stages.Stage;
import ru.tordenor.clearing.swt.importer.logic.stages.ValidateFields;

@Configuration
@EnableConfigurationProperties
@ComponentScan(basePackages = "ru.tordenor.clearing.swt.importer")
public class SWTImporterConfig {

    private final ImportSWTServiceSettings settings;
    private final ApplicationContext context;

    public SWTImporterConfig(ImportSWTServiceSettings settings, ApplicationContext context) {
        this.settings = settings;
        this.context = context;
    }

    /**
     * Stages are added in a fixed order: load from disk, validate fields, import to the database,
     * then change the file's directory. Anything walking this list sees them in that order. Each
     * stage is fetched from the context, so it must be a bean found by the component scan.
     */
    @Bean("pipeline")
    public List<Stage> pipeline() {
        List<Stage> pipeline = new LinkedList<>();
        pipeline.add(context.getBean(LoadFileFromDisk.class));
        pipeline.add(context.getBean(ValidateFields.class));
        pipeline.add(context.getBean(ImportToDB.class));
        pipeline.add(context.getBean(ChangeDirOfFileStage.class));
        return pipeline;
    }

    @Bean("executor")
    public ThreadPoolTaskExecutor executor() {
        // Core and maximum both equal the configured thread count, so exactly that many workers
        // run and extra tasks wait in the queue. A count of zero or less is rejected by the pool.
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        executor.setMaxPoolSize(settings.getCommon().getThreadsCount());
        executor.setCorePoolSize(settings.getCommon().getThreadsCount());
        executor.setThreadNamePrefix("swt-importer-thread-");
        // On shutdown, running and queued imports get up to 300 seconds to finish before the pool
        // stops.
        executor.setWaitForTasksToCompleteOnShutdown(true);
        executor.setAwaitTerminationSeconds(300);
        executor.initialize();
        return executor;
    }

    @Bean("mapOfTable")
    public Map<ETable, AbstractTable> getMapOfTables(){
        // There is one table instance for each of the five kinds. A kind without an entry gives
        // null from get, so a new ETable kind needs a line here.
        Map<ETable, AbstractTable> map = new HashMap<>();
        map.put(ETable.S_DF_08, new SDf08Table());
        map.put(ETable.S_DF_10, new SDf10Table());
        map.put(ETable.S_DF_13, new SDf13Table());
        map.put(ETable.S_DF_20, new SDf20Table());
        map.put(ETable.S_DF_21, new SDf21Table());
        return map;
    }
}
