/*
 * Starts a clearing session for the configured section and session type by calling KafkaService.
 * It then sets the session-started flag in the shared PipelineContext, and reports a 10-second
 * delay through StageWithDelay.
 */
package ru.tordenor.clearing.tester.models.stages;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.tordenor.clearing.tester.models.PipelineContext;
import ru.tordenor.clearing.tester.models.StageWithDelay;
import ru.tordenor.clearing.tester.service.KafkaService;

public class StartClearingSession implements StageWithDelay {

    private static final Logger log = LoggerFactory.getLogger(StartClearingSession.class);

    private final KafkaService kafkaService;
    private final String sessionType;
    private final String sectionType;

    /**
     * The section type comes before the session type in the argument list, so callers must pass
     * them in that order.
     */
    public StartClearingSession(KafkaService kafkaService,
                                String sectionType,
                                String sessionType) {
        this.kafkaService = kafkaService;
        this.sessionType = sessionType;
        this.sectionType = sectionType;
    }

    @Override
    public void run(PipelineContext context) throws InterruptedException {
        log.info("Starting stage StartClearingSession.");
        // The context flag is set only after startClearing returns. If that call throws, the flag
        // keeps its previous value.
        kafkaService.startClearing(sectionType, sessionType);
        context.setSessionStarted(true);
        log.info("Finishing stage StartClearingSession....");
    }

    /**
     * Reports a fixed 10 seconds for this stage's delay, with no dependence on the section or
     * session type.
     */
    @Override
    public long getSecondsDelay() {
        return 10;
    }
}
