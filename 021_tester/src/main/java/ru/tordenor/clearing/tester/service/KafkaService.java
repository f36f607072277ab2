/*
 * Publishes a start-clearing command to the launcher-SCLR Kafka topic through KafkaSender;
 * stopping does nothing.
 */
package ru.tordenor.clearing.tester.service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import ru.tordenor.clearing.tester.enums.ActionType;
import ru.tordenor.clearing.tester.models.LauncherCommandRequest;
import ru.tordenor.clearing.tester.models.xml.BaseRequest;
import ru.tordenor.clearing.tester.service.kafka.KafkaSender;

@Service("kafkaService")
public class KafkaService {

    private final static Logger log = LoggerFactory.getLogger(KafkaService.class);

    private final KafkaSender kafkaSender;

    @Autowired
    public KafkaService(KafkaSender kafkaSender) {
        this.kafkaSender = kafkaSender;
    }

    /**
     * The section comes first and the session type second, and both are placed into a launcher
     * request wrapped with ActionType.SYSTEM.
     */
    public void startClearing(String sectionTypeVal, String sessionTypeVal) {
        LauncherCommandRequest launcherCommandRequest = new LauncherCommandRequest();
        launcherCommandRequest.setSessionType(sessionTypeVal);
        launcherCommandRequest.setSection(sectionTypeVal);

        BaseRequest<LauncherCommandRequest> baseRequest = new BaseRequest<>();
        baseRequest.setActionType(ActionType.SYSTEM);
        baseRequest.setRequestPayload(launcherCommandRequest);

        // Only the session type is logged, at debug level.
        log.debug("Send message to kafka \"launcher-SCLR\": {}", baseRequest.getRequestPayload().getSessionType());
        kafkaSender.sendMessage("launcher-SCLR", baseRequest);
    }

    /**
     * Sends nothing and only writes a debug log line.
     */
    public void stopClearing() {
        log.debug("Nothing to do");
    }
}
