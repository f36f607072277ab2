/*
 * Runs one full test: starts the Kafka consumer, builds the pipeline and executes it through
 * PipelineManager. Any exception thrown while the stages run is written as an ERROR line to the
 * result file. Clearing sessions are then stopped and the JVM exits with status 1. Exceptions
 * thrown while the pipeline is being built are not caught here.
 */
package ru.tordenor.clearing.tester.service;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.stereotype.Service;

import ru.tordenor.clearing.tester.enums.ResultFileTag;
import ru.tordenor.clearing.tester.models.Pipeline;
import ru.tordenor.clearing.tester.models.stages.StopClearingSessions;
import ru.tordenor.clearing.tester.service.kafka.SimpleKafkaConsumer;

@EnableScheduling
@Service("processor")
public class ProcessorService {

    private static final Logger log = LoggerFactory.getLogger(ProcessorService.class);

    private final PipelineManager pipelineManager;
    private final PipelineBuilder pipelineBuilder;
    private final StopClearingSessions stopClearingSessions;
    private final ResultFileWriterService resultFileWriterService;
    private final SimpleKafkaConsumer simpleKafkaConsumer;

    @Autowired
    public ProcessorService(@Qualifier("pipelineManager") PipelineManager pipelineManager,
                            @Qualifier("pipelineBuilder") PipelineBuilder pipelineBuilder,
                            StopClearingSessions stopClearingSessions,
                            ResultFileWriterService resultFileWriterService,
                            SimpleKafkaConsumer simpleKafkaConsumer) {
        this.pipelineManager = pipelineManager;
        this.pipelineBuilder = pipelineBuilder;
        this.stopClearingSessions = stopClearingSessions;
        this.resultFileWriterService = resultFileWriterService;
        this.simpleKafkaConsumer = simpleKafkaConsumer;
    }

    public void process() {
        // The consumer is started before any stage runs, so messages produced by the session start
        // stage can be received.
        simpleKafkaConsumer.start();
        // Built outside the try, so a failure here (for example a session directory name without
        // "-") escapes process() without the stop-and-exit handling.
        Pipeline pipelineForRun = pipelineBuilder.buildPipeline();
        try {
            pipelineManager.run(pipelineForRun);
        } catch (Exception e) {
            log.error("Failed to run pipeline!", e);
            resultFileWriterService.writeToResultFile(ResultFileTag.ERROR,
                    MessageFormat.format("Failed to run pipeline! {0} -> {1}",
                            e.getClass().getSimpleName(),
                            e.getMessage()));
            try {
                // The stage is run with a null context, because the pipeline's context is not kept
                // in this method.
                stopClearingSessions.run(null);
            } catch (InterruptedException ex) {
                resultFileWriterService.writeToResultFile(ResultFileTag.ERROR,
                        MessageFormat.format("Can not stop clearing session! {0} -> {1}",
                                ex.getClass().getSimpleName(),
                                ex.getMessage()));
            }
            // Exits with status 1 after any pipeline failure, even when stopping the sessions
            // succeeded.
            System.exit(1);
        }
    }
}
