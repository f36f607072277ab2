/*
 * Spring configuration that builds three beans for the importer from the injected settings and
 * application context. The first is a fixed list of processing stages: load the file from disk,
 * validate fields, import to the database, then change the file's directory. The second is a
 * fixed-size thread pool named "executor". The third is a map that links each ETable value to its
 * own table worker object.
 */
package ru.tordenor.clearing.dbf.importer.config;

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

import ru.tordenor.clearing.dbf.importer.config.settings.ImportDBFServiceSettings;
import ru.tordenor.clearing.dbf.importer.logic.data.enums.ETable;
import ru.tordenor.clearing.dbf.importer.logic.data.tables.AbstractTable;
import ru.tordenor.clearing.dbf.importer.logic.data.tables.SDf01Table;
import ru.tordenor.clearing.dbf.importer.logic.data.tables.SDf04Table;
import ru.tordenor.clearing.dbf.importer.logic.data.tables.SDf06Table;
import ru.tordenor.clearing.dbf.importer.logic.data.tables.SDf52Table;
import ru.tordenor.clearing.dbf.importer.logic.data.tables.SDf55Table;
import ru.tordenor.clearing.dbf.importer.logic.data.tables.SDf57Table;
import ru.tordenor.clearing.dbf.importer.logic.stages.ChangeDirOfFileStage;
import ru.tordenor.clearing.dbf.importer.logic.stages.ImportToDB;
import ru.tordenor.clearing.dbf.importer.logic.stages.LoadFileFromDisk;
import ru.tordenor.clearing.dbf.importer.logic.stages.Stage;
import ru.tordenor.clearing.dbf.importer.logic.stages.ValidateFields;

/**
 * Основной конфиг сервиса
 */
@Configuration
@EnableConfigurationProperties
@ComponentScan(basePackages = {"ru.tordenor.clearing.dbf.importer"})
public class DBFImporterConfig {

    /**
     * Настройки
     */
    private final ImportDBFServiceSettings settings;

    /**
     * Контекст приложения
     */
    private final ApplicationContext context;


    /**
     * Конструктор
     *
     * @param settings Настройки
     * @param context  Контекст приложения
     */
    public DBFImporterConfig(ImportDBFServiceSettings settings, ApplicationContext context) {
        // The context is kept only so that pipeline() can look up the stage beans when that bean
        // is built.
        this.settings = settings;
        this.context = context;
    }

    /**
     * Метод получения пайплайна
     *
     * @return Пайплайн
     */
    @Bean("pipeline")
    public List<Stage> pipeline() {
        // A LinkedList keeps insertion order, so code that iterates this list meets the stages in
        // the order they are added below.
        List<Stage> pipeline = new LinkedList<>();
        // Each stage is taken from the context rather than created with new, so it is the
        // container-managed bean with its own dependencies injected.
        pipeline.add(context.getBean(LoadFileFromDisk.class));
        pipeline.add(context.getBean(ValidateFields.class));
        pipeline.add(context.getBean(ImportToDB.class));
        pipeline.add(context.getBean(ChangeDirOfFileStage.class));
        return pipeline;
    }

    /**
     * Метод получения потоков
     *
     * @return Потоки
     */
    @Bean("executor")
    public ThreadPoolTaskExecutor executor() {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        // Core and max sizes are both set to the configured thread count, so the pool stays at
        // that fixed size. With the default queue capacity of ThreadPoolTaskExecutor, surplus
        // tasks wait in the queue instead of adding threads. For example, with threadsCount 4, a
        // fifth task waits until one of the four threads is free.
        executor.setMaxPoolSize(settings.getCommon().getThreadsCount());
        executor.setCorePoolSize(settings.getCommon().getThreadsCount());
        executor.setThreadNamePrefix("dbf-importer-thread-");
        // On context shutdown, the pool waits for running and queued tasks, but no longer than 300
        // seconds.
        executor.setWaitForTasksToCompleteOnShutdown(true);
        executor.setAwaitTerminationSeconds(300);
        // initialize() builds the underlying pool from the values set above, so it must come after
        // every setter.
        executor.initialize();
        return executor;
    }

    /**
     * Создает бин для распределения worker которые будут испозльоваться для загрузки данных
     *
     * @return Карта доступных таблиц и объектов-worker для них
     */
    @Bean("mapOfTable")
    public Map<ETable, AbstractTable> getMapOfTables() {
        // The table objects are created with new, so Spring does not inject anything into them. An
        // ETable value missing from this map gives null on lookup.
        Map<ETable, AbstractTable> map = new HashMap<>();
        map.put(ETable.DF_01, new SDf01Table());
        map.put(ETable.DF_04, new SDf04Table());
        map.put(ETable.DF_06, new SDf06Table());
        map.put(ETable.DF_52, new SDf52Table());
        map.put(ETable.DF_55, new SDf55Table());
        map.put(ETable.DF_57, new SDf57Table());
        return map;
    }

}
