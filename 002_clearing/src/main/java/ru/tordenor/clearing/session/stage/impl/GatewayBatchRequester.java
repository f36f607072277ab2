/*
 * Sends a batch of asset-operation requests as one list message to the "asset-operation" Kafka
 * topic. It then blocks the caller until a message on "asset-operation-approval" arrives whose
 * initial request id equals the id the sender returned, or until the timeout passes. The waiting
 * caller and the Kafka callback share the awaited id and the received approvals, both guarded by
 * gatewayLock, and gatewayCondition carries the wake-up. afterPropertiesSet registers the callback
 * and then calls init. Each instance allows one waiting call at a time; a concurrent second call
 * throws IllegalStateException.
 */
package ru.tordenor.clearing.session.stage.impl;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Supplier;

import org.apache.kafka.clients.consumer.Consumer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import ru.tordenor.clearing.config.element.ClearingServiceSettings;
import ru.tordenor.clearing.config.element.SessionStageSettings;
import ru.tordenor.clearing.error.ClearingError;
import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.clearing.AssetOperationListRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.clearing.AssetOperationRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.gateway.AssetOperationApprovalRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.gateway.SingleAssetResponse;
import ru.tordenor.clearing.platform.messaging.service.QueueConsumer;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.log.ExceptionUtils;

/**
 * Получение ответа от Gateway.
 */
@Scope("prototype")
@Component
public class GatewayBatchRequester extends QueueConsumer implements InitializingBean {

    private final Logger log = LoggerFactory.getLogger(getClass());
    private final KafkaSender kafkaSender;
    /**
     * Seconds to wait for an answer, taken from the session stage settings, or 10 when those
     * settings are absent.
     */
    private final Integer GATEWAY_TIMEOUT;

    private String name;

    private final Lock gatewayLock = new ReentrantLock();
    private final Condition gatewayCondition = gatewayLock.newCondition();
    /**
     * Id of the request awaiting an answer. It is non-null from sending until the answer matches
     * or the wait times out or is interrupted. The callback uses it both as the match key and as
     * the sign that someone is waiting.
     */
    private Long kafkaReqId = null;
    /**
     * Hand-off slot: the callback fills it and the waiting caller takes and clears it.
     */
    private List<SingleAssetResponse> batchResponses = null;

    @Autowired
    public GatewayBatchRequester(@Qualifier("kafkaConsumerGateway") Supplier<Consumer<String, Object>> consumer,
                                 ClearingServiceSettings settings, KafkaSender kafkaSender) {
        // Each instance gets its own consumer from the supplier.
        super(consumer.get());
        this.kafkaSender = kafkaSender;

        final SessionStageSettings sessionSettings = settings.getSessionStage();

        this.GATEWAY_TIMEOUT = (sessionSettings != null) ? sessionSettings.getInspectionGatewayTimeout().intValue() : 10;
    }

    @Override
    public void afterPropertiesSet() throws Exception {

        // Routes approval messages to receiveGatewayAnswer; init() is called only after the
        // callback is registered.
        callback(AssetOperationApprovalRequest.class)
                .setConsumer(this::receiveGatewayAnswer)
                .forDestination("asset-operation-approval", callbacks::put);

        init();
   }

    /**
     * Blocks for up to GATEWAY_TIMEOUT seconds and returns the approvals of the matching answer,
     * or empty on timeout or interrupt. Null or empty input returns an empty list at once without
     * sending anything.
     */
    public Optional<List<SingleAssetResponse>> gatewayRequestAndWaitBatch(final Collection<AssetOperationRequest> requests) {

        if (requests == null || requests.size()==0)
            return Optional.of(Collections.emptyList());

        List<SingleAssetResponse> responseReceived = null;
        Long kafkaReqLogging = null;

        gatewayLock.lock();
        try {
            // A stored id means another call is still waiting on this instance.
            if (kafkaReqId != null) {
                log.error("{}.kafkaReqId={} already sent to gateway", getName(), kafkaReqId);
                throw new IllegalStateException (" forbid reusing GatewayRequester instance in multiple threads");
            }

            AssetOperationListRequest sendPayload = new AssetOperationListRequest();
            sendPayload.setAssetOperationRequests(requests);

            // The returned id becomes the match key. It is stored while the lock is held, and the
            // callback needs that lock, so no answer can be checked before the key exists.
            kafkaReqId = kafkaSender.sendRequestToQueue("asset-operation", sendPayload);

            log.debug("sent {}.id={} to gateway", getName(), kafkaReqId);

            // await releases the lock while waiting, which lets receiveGatewayAnswer take it and
            // signal.
            boolean gatewayReceived = gatewayCondition.await(GATEWAY_TIMEOUT, TimeUnit.SECONDS);
            kafkaReqLogging = kafkaReqId;

            if (gatewayReceived) {
                responseReceived = batchResponses;
                batchResponses = null;
            } else {
                // Clearing the key on timeout makes the callback drop a late answer instead of
                // matching it.
                kafkaReqId = null;
            }
        } catch (InterruptedException e) {
            kafkaReqLogging = kafkaReqId;
            kafkaReqId = null;
            batchResponses = null;
            // Restores the interrupt flag for the caller; the method then returns empty.
            Thread.currentThread().interrupt();
            log.error(ExceptionUtils.getStackTrace(e));
        } finally {
            gatewayLock.unlock();
        }

        if (responseReceived != null) {
            log.debug("{}.id={} answer from gateway received. size: {}", getName(), kafkaReqLogging, responseReceived.size());
            return Optional.of(responseReceived);
        } else {
            log.error("{}.id={} answer from gateway not received.", getName(), kafkaReqLogging);
            return Optional.empty();
        }
    }

    /**
     * Kafka callback that matches an approval answer to the waiting request by initial request id
     * and wakes the caller.
     */
    private void receiveGatewayAnswer(BaseRequest<AssetOperationApprovalRequest> sysReq) {
        AssetOperationApprovalRequest requestPayload = sysReq.getRequestPayload();

        final Long initialReqId = requestPayload.getInitialRequestId();
        log.trace("gateway answer received, BaseRequest.id={} initialRequestId={}", sysReq.getId(), initialReqId);

        final List<SingleAssetResponse> approvals = requestPayload.getApprovals();

        // Answers with no approvals list are dropped before the lock is taken.
        if (approvals == null) {
            log.trace("gateway BaseRequest.id={} initialReqId={} approvals null", sysReq.getId(), initialReqId);
            return;
        }

        gatewayLock.lock();
        try {
            if (kafkaReqId == null) {
                log.trace("gateway BaseRequest.id={} initialReqId={} currently not waiting for {} answer",
                        sysReq.getId(), initialReqId, getName());
                return;
            }

            // An answer with any other request id leaves the state unchanged, and the caller keeps
            // waiting.
            if (Objects.equals(kafkaReqId,initialReqId)) {
                log.trace("gateway BaseRequest.id={} answer found for {}.id={}", sysReq.getId(), getName(), initialReqId);
                kafkaReqId = null;
                batchResponses = requestPayload.getApprovals()!=null ? requestPayload.getApprovals() : Collections.emptyList();
                // The key is cleared before the signal, so a repeated answer with the same id is
                // ignored; signal wakes the single waiter.
                gatewayCondition.signal();
            }
        } finally {
            gatewayLock.unlock();
        }
    }

    /**
     * Label used in log lines; defaults to "entity".
     */
    public String getName() {
        return (name != null) ? name : "entity";
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Maps a failed gateway outcome to an error: empty means timeout and false means not approved.
     * True has no error and throws.
     */
    public static EnumMessage mapError(Optional<Boolean> gtwRsp) {
        if (gtwRsp.isEmpty())
            return new EnumMessage(ClearingError.GatewayTimeout);
        else
        if(!gtwRsp.get().booleanValue())
            return new EnumMessage(ClearingError.GatewayNotApproved);
        else
            throw new IllegalArgumentException("gateway response was OK. cannot create error message");
    }
}
