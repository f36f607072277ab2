/*
 * Registers a list bean named pipeline that holds three stage beans taken from the context in a
 * fixed order.
 */
package ru.tordenor.clearing.dbf.exporter.config;

import java.util.LinkedList;
import java.util.List;

import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import ru.tordenor.clearing.dbf.exporter.logic.stages.ExportFromHazelcast;
import ru.tordenor.clearing.dbf.exporter.logic.stages.Journal;
import ru.tordenor.clearing.dbf.exporter.logic.stages.PrepareDBFFile;
import ru.tordenor.clearing.dbf.exporter.logic.stages.Stage;

@Configuration
public class PipelineConfig {

    @Bean(value = "pipeline")
    public List<Stage> pipeline(ApplicationContext context) {
        List<Stage> pipeline = new LinkedList<>();

        // Insertion order is the list order, so code iterating the list sees PrepareDBFFile first
        // and Journal last.
        pipeline.add(context.getBean(PrepareDBFFile.class));
        pipeline.add(context.getBean(ExportFromHazelcast.class));
        pipeline.add(context.getBean(Journal.class));

        return pipeline;
    }
}
