/*
 * Turns gateway outcomes into notifications on the "notification-new" Kafka queue and records each
 * outcome in a shared GatewayResult map. A limit request is first matched to a known outbound
 * request by UUID. Its result is then written to the journal and mapped to a notification
 * priority. An error response takes the same journal path with a fixed failed status and always
 * gets high priority. The journal step looks up the GatewayResult whose requestId matches and sets
 * its status, update time and a size-capped text form of the request. canProcess reports which
 * outbound request types this service handles.
 */
package ru.tordenor.clearing.gatewayapi.service;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.register.GatewayResult;
import ru.tordenor.clearing.gatewayapi.controller.inbound.request.WithId;
import ru.tordenor.clearing.gatewayapi.controller.inbound.request.WithResult;
import ru.tordenor.clearing.gatewayapi.controller.inbound.request.limit.LimitRequest;
import ru.tordenor.clearing.gatewayapi.controller.outbound.request.OutboundRequest;
import ru.tordenor.clearing.gatewayapi.controller.outbound.response.ErrorResponse;
import ru.tordenor.clearing.gatewayapi.enums.OutboundRequestType;
import ru.tordenor.clearing.platform.messaging.domain.cud.utilities.NotificationNewRequest;
import ru.tordenor.clearing.platform.messaging.serialization.LogFormatter;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.platform.enumeration.ObjectType;
import ru.tordenor.platform.enumeration.Priority;
import ru.tordenor.platform.enumeration.ResultStatuses;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;

@Service
public class NotificationService {
    private final Logger log = LoggerFactory.getLogger(this.getClass());
    private final KafkaSender kafkaSender;
    /**
     * Injected lookup of outbound requests by UUID, only read here; a limit request whose id is
     * not a key is logged and dropped before any journal or Kafka work.
     */
    private final Map<UUID, OutboundRequest> outboundRequestByUuid;
    /**
     * View over the grid map named "Map_GatewayResult", resolved once in the constructor; every
     * journal update reads from it and writes back to it.
     */
    protected final Imdg<GatewayResult> gatewayResultImdg;

    /**
     * Keys of the two outbound request types, FILL_LIMITS and ASSET_OPERATION, for which
     * canProcess answers true.
     */
    private final List<String> supportedTypes = List.of(
            OutboundRequestType.FILL_LIMITS.getKey(),
            OutboundRequestType.ASSET_OPERATION.getKey()
    );

    public NotificationService(
            KafkaSender kafkaSender,
            Map<UUID, OutboundRequest> outboundRequestByUuid,
            ImdgProvider imdgProvider
    ) {
        this.kafkaSender = kafkaSender;
        this.outboundRequestByUuid = outboundRequestByUuid;
        this.gatewayResultImdg = imdgProvider.getImdg("Map_GatewayResult", GatewayResult.class);
    }

    public void sendLimitNotification(LimitRequest request) {
        NotificationNewRequest newRequest = new NotificationNewRequest();

        // The id must match an outbound request already registered in the map, or nothing further
        // happens for this request.
        OutboundRequest outboundReq = outboundRequestByUuid.get(request.getId());

        if (outboundReq == null) {
            log.error("Unknown uuid = {} in LimitRequest", request.getId());
            return;
        }

        log.info("Receive request: uuid = {}, file = {} with result = {} and sending section = {}.",
                request.getId(), request.getLogFile(), request.getResult(), outboundReq.getSection());

        // The journal is updated before the notification is built; with a null result
        // sendToJournal only logs and leaves the stored record as it is.
        sendToJournal(request);

        newRequest.setObjectType(ObjectType.rgst.getKey());
        newRequest.setComment(request.getDescription());

        // A true result gives LOW priority and false gives HIGH; with a null result only an error
        // is logged and the message still goes to Kafka without a priority set here.
        if (request.getResult() != null && request.getResult()) {
            newRequest.setPriority(Priority.LOW.getKey());
        } else if (request.getResult() != null && !request.getResult()) {
            newRequest.setPriority(Priority.HIGH.getKey());
        } else {
            log.error("Unknown status in LimitRequest result = {}, uuid = {}", request.getResult(), request.getId());
        }

        log.info("Sending notification to kafka: {}", newRequest);
        kafkaSender.sendRequestToQueue("notification-new", newRequest);

    }

    public void sendErrorNotification(ErrorResponse response, OutboundRequest request) {
        NotificationNewRequest newRequest = new NotificationNewRequest();
        // The matching journal record is marked notSuccess before anything is logged or sent.
        sendErrorToJournal(response);

        // The file name is logged only for FILL_LIMITS requests with non-empty content, read from
        // its "file" entry; every other request uses the shorter log line.
        if (OutboundRequestType.FILL_LIMITS.equalsByKey(request.getType()) && request.getContent() != null && request.getContent().size() > 0) {
            log.info("Receive ErrorResponse: uuid = {}, file = {}, sending type = {} and section = {}.",
                    response.getId(),
                    request.getContent().get("file"),
                    (request).getType(),
                    request.getSection());
        } else {
            log.info("Receive ErrorResponse: uuid = {}, sending type = {} and section = {}.",
                    response.getId(),
                    (request).getType(),
                    request.getSection());
        }

        newRequest.setObjectType(ObjectType.rgst.getKey());
        newRequest.setComment(response.getMessage());
        // Error notifications always get HIGH priority, whatever the request type.
        newRequest.setPriority(Priority.HIGH.getKey());

        log.info("Sending notification to kafka: {}", LogFormatter.toString(newRequest));
        kafkaSender.sendRequestToQueue("notification-new", newRequest);
    }

    // По переданному request.id найти GatewayResult и обновить:
    //  поле Result - запрос, преобразованный в строку, с учетом ограничения на размер;
    //  поле GatewayResultStatus - success или notSuccess, в зависимости от результата запроса.
    public <T extends WithId & WithResult> void sendToJournal(T request) {
        // Without a result no status can be chosen, so the journal record is left unchanged.
        if (request.getResult() == null) {
            log.warn("GatewayResult not found because LimitRequest not valid: {}", LogFormatter.toString(request));
            return;
        }
        // Maps the boolean result to success or notSuccess.
        ResultStatuses resultStatus = ResultStatuses.successOrNot(request.getResult());
        updateResult(request, resultStatus);
    }

    public void sendErrorToJournal(ErrorResponse response) {
        ResultStatuses resultStatus = ResultStatuses.notSuccess;
        updateResult(response, resultStatus);
    }

    private <T extends WithId> void updateResult(T request, ResultStatuses resultStatus) {
        // Without an id there is no requestId to look up, so the journal update is skipped.
        if (request.getId() == null) {
            log.warn("Request without id: {}; skipping...", LogFormatter.toString(request));
            return;
        }
        // Matches on the requestId field using the UUID's string form and takes only the first
        // match.
        GatewayResult gatewayResult = gatewayResultImdg.getFirstObjectByFieldValues(
                Map.of("requestId", request.getId().toString()));
        if (gatewayResult == null) {
            log.warn("GatewayResult by requestId = {} not found in map", request.getId().toString());
            return;
        }

        log.debug("Update gatewayResult.id={} by requestId={}", gatewayResult.getId(), request.getId());
        gatewayResult.setUpdated(Instant.now());
        gatewayResult.setGatewayResultStatus(resultStatus.getKey());
        String res = LogFormatter.toString(request);
        // ограничение на размер поля результата
        if (res.length() > 1000) {
            // A 1500-character string keeps only its first 1000 characters; a string of 1000 or
            // fewer is stored whole.
            res = res.substring(0, 1000);
        }
        gatewayResult.setResult(res);
        // The changed record is written back through update, and only then logged.
        gatewayResultImdg.update(gatewayResult);
        log.info("Updated gatewayResult: {} in map", LogFormatter.toString(gatewayResult));
    }

    public boolean canProcess(String type) {
        return supportedTypes.contains(type);
    }
}
