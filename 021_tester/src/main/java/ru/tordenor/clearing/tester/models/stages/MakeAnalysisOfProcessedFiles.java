/*
 * Runs the analysis phase by calling AnalysisService.startAnalysis once and logging the path of
 * the saved result; the pipeline context is not used.
 */
package ru.tordenor.clearing.tester.models.stages;

import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.tordenor.clearing.tester.models.PipelineContext;
import ru.tordenor.clearing.tester.models.Stage;
import ru.tordenor.clearing.tester.service.AnalysisService;

public class MakeAnalysisOfProcessedFiles implements Stage {
    private static final Logger log = LoggerFactory.getLogger(MakeAnalysisOfProcessedFiles.class);

    private final AnalysisService analysisService;

    public MakeAnalysisOfProcessedFiles(AnalysisService analysisService) {
        this.analysisService = analysisService;
    }

    @Override
    public void run(PipelineContext context) {
        log.info("Started analyzing phase...");

        // The returned path is only logged, and a null result would throw at toString below.
        Path resultPath = analysisService.startAnalysis();

        log.info("Finishing analysis, saved result to {}", resultPath.toString());
    }
}
