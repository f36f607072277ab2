/*
 * Turns 4xx and 5xx responses from RestTemplate calls into notifications. handleError parses the
 * body into ErrorResponse, then either reads a raw error entry or removes the matching
 * OutboundRequest from the shared UUID map to build a per-type message. A 400 for a matched
 * request whose type NotificationService accepts goes to that service. Every other case sends a
 * low-priority gateway notification to the notification-new Kafka queue. When parsing and sending
 * succeed, handleError returns normally, so the handler itself raises no exception for these
 * statuses.
 */
package ru.tordenor.clearing.gatewayapi.config;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.stereotype.Component;
import org.springframework.util.StreamUtils;
import org.springframework.web.client.ResponseErrorHandler;

import ru.tordenor.clearing.gatewayapi.controller.outbound.request.OutboundRequest;
import ru.tordenor.clearing.gatewayapi.controller.outbound.response.ErrorResponse;
import ru.tordenor.clearing.gatewayapi.enums.OutboundRequestType;
import ru.tordenor.clearing.gatewayapi.service.NotificationService;
import ru.tordenor.clearing.platform.messaging.domain.cud.utilities.NotificationNewRequest;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.platform.enumeration.ObjectType;
import ru.tordenor.platform.enumeration.Priority;
import ru.tordenor.platform.enumeration.Section;
import ru.tordenor.platform.utils.enumeration.IEnumKey;

@Component
public class RestTemplateErrorHandler implements ResponseErrorHandler {

    private final Logger log = LoggerFactory.getLogger(this.getClass());

    private final KafkaSender kafaSender;

    private final ObjectMapper objectMapper;

    /**
     * Same map bean as BeanConfiguration's outboundRequestByUuid; entries are removed here when an
     * error arrives, so each request is matched at most once.
     */
    private final Map<UUID, OutboundRequest> outboundRequestByUuid;

    private final NotificationService notificationService;

    public RestTemplateErrorHandler(KafkaSender kafaSender, ObjectMapper objectMapper, Map<UUID, OutboundRequest> outboundRequestByUuid, NotificationService notificationService) {
        this.kafaSender = kafaSender;
        this.objectMapper = objectMapper;
        this.outboundRequestByUuid = outboundRequestByUuid;
        this.notificationService = notificationService;
    }

    @Override
    public boolean hasError(ClientHttpResponse response) throws IOException {
        // Only 4xx and 5xx count as errors; other statuses pass through to normal response
        // extraction.
        return response.getStatusCode().is4xxClientError() ||
                response.getStatusCode().is5xxServerError();
    }

    @Override
    public void handleError(ClientHttpResponse response) throws IOException {
        // The body stream is read once into a string using the platform default charset, and both
        // the log lines and the JSON parsing use that string.
        String responseErrorBody = StreamUtils.copyToString(response.getBody(), Charset.defaultCharset());

        log.info("Response error status code: " + response.getStatusCode());
        log.info("Response error body: " + responseErrorBody);

        // A body that does not parse as ErrorResponse makes readValue throw an IOException, which
        // leaves handleError before any notification is sent.
        ErrorResponse errorResponse = objectMapper.readValue(responseErrorBody, ErrorResponse.class);
        String errorMessage;
        OutboundRequest outboundRequest = null;

        // An empty message selects the raw-error path: the error entry from getUnknownProperties
        // is formatted, so a value x gives "Error: x". outboundRequest stays null on this path, so
        // NotificationService is never used for it.
        if (StringUtils.isEmpty(errorResponse.getMessage())) {
            String error = (String) errorResponse.getUnknownProperties().get("error");
            errorMessage = String.format("Error: %s", error);
        } else {
            // remove rather than get: the entry is consumed here, whichever notification path runs
            // afterwards.
            outboundRequest = outboundRequestByUuid.remove(errorResponse.getId());
            if (outboundRequest != null) {
                errorMessage = makeMessage(outboundRequest, errorResponse);
            } else {
                log.warn("Not found request by uuid: {}; send default error message", errorResponse.getId());
                // When the id matches no pending request, the plain message is used without a type
                // prefix.
                errorMessage = errorResponse.getMessage();
            }
        }
        // The dedicated service is used only for status 400 with a matched request whose type
        // NotificationService can process. A 500, or an id with no match, falls through to the
        // generic queue message.
        if (HttpStatus.BAD_REQUEST.equals(response.getStatusCode())
                && (outboundRequest != null) && notificationService.canProcess(outboundRequest.getType())) {
            notificationService.sendErrorNotification(errorResponse, outboundRequest);
        } else {
            NotificationNewRequest notificationNewRequest = createNotification(errorMessage);
            kafaSender.sendRequestToQueue("notification-new", notificationNewRequest);
        }
    }

    /**
     * Builds the generic notification with object type gateway, low priority, and the message
     * placed after a fixed label.
     */
    private NotificationNewRequest createNotification(String message) {
        NotificationNewRequest request = new NotificationNewRequest();
        request.setObjectType(ObjectType.gateway.getKey());
        request.setPriority(Priority.LOW.getKey());
        request.setComment(String.format("Ошибка : %s", message));
        return request;
    }

    private String makeMessage(OutboundRequest outboundRequest, ErrorResponse response) {
        // Both keys are resolved to enums. A type key that resolves to null returns the bare
        // message, while the section only affects ON_DEMAND.
        OutboundRequestType outboundRequestType = IEnumKey.getEnumByKey(OutboundRequestType.class, outboundRequest.getType());
        Section section = IEnumKey.getEnumByKey(Section.class, outboundRequest.getSection());

        String prefix = "Неизвестный тип ошибки";

        if (outboundRequestType == null) {
            return response.getMessage();
        } else {
            // A type not listed in this switch keeps the default prefix set above.
            switch (outboundRequestType) {
                case MEMBER_ON_DEMAND:
                    prefix = "Ошибка загрузки участников";
                    break;
                case ON_DEMAND:
                    if (Section.MKR == section) {
                        prefix = "Ошибка загрузки инструментов";
                    } else if (Section.FOND == section) {
                        prefix = "Ошибка загрузки биржевых инструментов";
                    } else if (Section.CURR == section) {
                        prefix = "Ошибка загрузки биржевых валютных инструментов";
                    } else {
                        // Any other section, including null, builds the label from the section's
                        // string form and logs an error. A null section puts the word null into
                        // the text.
                        prefix = "Ошибка загрузки " + section + " инструментов";
                        log.error("No text for section={}", section);
                    }
                    break;
                case FILL_LIMITS:
                    prefix = "Ошибка выгрузки лимитов";
                    break;
                case ASSET_OPERATION:
                    prefix = "Ошибка при списании/зачислении";
                    break;
            }
            // The result is the prefix, a colon and a space, then the message. For FILL_LIMITS
            // with message X, this gives the limits prefix followed by ": X".
            return String.format("%s: %s", prefix, response.getMessage());
        }
    }
}
