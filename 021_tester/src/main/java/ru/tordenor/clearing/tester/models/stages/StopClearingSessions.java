/*
 * Spring-managed stage that asks KafkaService to stop clearing and then clears the session-started
 * flag in the PipelineContext. It reports a 10-second delay through StageWithDelay.
 */
package ru.tordenor.clearing.tester.models.stages;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import ru.tordenor.clearing.tester.models.PipelineContext;
import ru.tordenor.clearing.tester.models.StageWithDelay;
import ru.tordenor.clearing.tester.service.KafkaService;

@Service
public class StopClearingSessions implements StageWithDelay {

    private static final Logger log = LoggerFactory.getLogger(StopClearingSessions.class);

    private final KafkaService kafkaService;

    public StopClearingSessions(KafkaService kafkaService) {
        this.kafkaService = kafkaService;
    }

    @Override
    public void run(PipelineContext context) throws InterruptedException {
        log.info("Starting stage StopClearingSession.");
        kafkaService.stopClearing();
        // A null context is accepted. In that case only the Kafka stop request is made and no flag
        // is changed.
        if (context != null) {
            context.setSessionStarted(false);
        }
        log.info("Finishing stage StopClearingSession....");
    }

    /**
     * Reports the same fixed 10-second delay as StartClearingSession.
     */
    @Override
    public long getSecondsDelay() {
        return 10;
    }
}
