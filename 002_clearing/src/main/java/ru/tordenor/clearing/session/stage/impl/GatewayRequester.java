/*
 * Sends one asset-operation request, built by a caller-supplied factory, to the "asset-operation"
 * Kafka topic. It then blocks until a message on "asset-operation-approval" contains an approval
 * for the same entity id, or until the timeout passes. The waiting caller and the Kafka callback
 * share the awaited entity id and the received approval, both guarded by gatewayLock, and
 * gatewayCondition carries the wake-up. afterPropertiesSet registers the callback and then calls
 * init. Each instance serves one waiting call at a time; a concurrent second call throws
 * IllegalStateException.
 */
package ru.tordenor.clearing.session.stage.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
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
public class GatewayRequester extends QueueConsumer implements InitializingBean {

    private final Logger log = LoggerFactory.getLogger(getClass());
    private final KafkaSender kafkaSender;
    /**
     * Wait limit in seconds: the configured inspection gateway timeout, or 10 when session stage
     * settings are absent.
     */
    private final Integer GATEWAY_TIMEOUT;

    private String name;

    private final Lock gatewayLock = new ReentrantLock();
    private final Condition gatewayCondition = gatewayLock.newCondition();
    /**
     * Entity id being awaited; while it is null the callback discards every answer.
     */
    private Long omtId = null;
    /**
     * Approval handed from the callback to the waiting caller.
     */
    private SingleAssetResponse assetOperationApprovalRequest = null;

    @Autowired
    public GatewayRequester(@Qualifier("kafkaConsumerGateway") Supplier<Consumer<String, Object>> consumer,
                                 ClearingServiceSettings settings, KafkaSender kafkaSender) {
        super(consumer.get());
        this.kafkaSender = kafkaSender;

        final SessionStageSettings sessionSettings = settings.getSessionStage();

        this.GATEWAY_TIMEOUT = (sessionSettings != null) ? sessionSettings.getInspectionGatewayTimeout().intValue() : 10;
    }

    @Override
    public void afterPropertiesSet() throws Exception {

        callback(AssetOperationApprovalRequest.class)
                .setConsumer(this::receiveGatewayAnswer)
                .forDestination("asset-operation-approval", callbacks::put);

        init();
    }

    /**
     * Returns the approval flag of the matching answer, or empty on timeout or interrupt. The
     * supplier runs under the lock. If it throws, finally releases the lock and the exception
     * reaches the caller with nothing sent.
     */
    public Optional<Boolean> gatewayRequestAndWait(Supplier<AssetOperationRequest> reqBuilder) {

        SingleAssetResponse responseReceived = null;
        Long entityId = null;

        gatewayLock.lock();
        try {
            // A stored id means another call is still waiting on this instance.
            if (omtId != null) {
                log.error("{}.id={} already sent to gateway", getName(), omtId);
                throw new IllegalStateException (" forbid reusing GatewayRequester instance in multiple threads");
            }

            AssetOperationListRequest sendPayload = new AssetOperationListRequest();
            Collection<AssetOperationRequest> requests = new ArrayList<>();

            AssetOperationRequest req = reqBuilder.get();
            entityId = req.getEntityId();
            requests.add(req);

            sendPayload.setAssetOperationRequests(requests);

            log.debug("sending {}.id={} to gateway", getName(), entityId);
            // The sender's return value is not used, because answers are matched by entity id
            // instead.
            kafkaSender.sendRequestToQueue("asset-operation", sendPayload);

            // The key is stored after sending but before await releases the lock, so the callback
            // cannot test an answer before the key exists. If the entity id is null, the key stays
            // null, every answer is discarded and the call ends by timeout.
            omtId = req.getEntityId();

            // await releases the lock while waiting, which lets receiveGatewayAnswer take it and
            // signal.
            boolean gatewayReceived = gatewayCondition.await(GATEWAY_TIMEOUT, TimeUnit.SECONDS);
            if (gatewayReceived) {
                responseReceived = assetOperationApprovalRequest;
                assetOperationApprovalRequest = null;
            } else {
                // Clearing the key on timeout makes the callback ignore a late answer.
                omtId=null;
            }
        } catch (InterruptedException e) {
            omtId = null;
            // Restores the interrupt flag for the caller; the method then returns empty.
            Thread.currentThread().interrupt();
            log.error(ExceptionUtils.getStackTrace(e));
        } finally {
            gatewayLock.unlock();
        }

        if (responseReceived != null) {
            final boolean approved = responseReceived.isApproved();
            log.debug("{}.id={} answer from gateway received. approval: {}", getName(), entityId, approved);
            return Optional.of(approved);
        } else {
            log.error("{}.id={} answer from gateway not received.", getName(), entityId);
            return Optional.empty();
        }
    }

    /**
     * One answer can carry approvals for many entities; this scans them for the awaited entity id
     * and uses the first match.
     */
    private void receiveGatewayAnswer(BaseRequest<AssetOperationApprovalRequest> sysReq) {
        log.trace("gateway answer received, BaseRequest.id={}", sysReq.getId());

        AssetOperationApprovalRequest requestPayload = sysReq.getRequestPayload();

        final List<SingleAssetResponse> approvals = requestPayload.getApprovals();

        // Answers with no approvals list are dropped before the lock is taken.
        if (approvals==null)  {
            log.trace("gateway BaseRequest.id={} approvals null", sysReq.getId());
            return;
        }

        gatewayLock.lock();
        try {

            if (omtId == null) {
                log.trace("gateway BaseRequest.id={} currently not waiting for {} answer", sysReq.getId(), getName());
                return;
            }

            Optional<SingleAssetResponse> assetResponseFound = approvals.stream()
                            .filter(a -> omtId.equals(a.getEntityId()))
                            .findFirst();

            // With no match, the state is unchanged and the caller keeps waiting.
            if (assetResponseFound.isPresent()) {
                log.debug("gateway BaseRequest.id={} answer found for {}.id={}", sysReq.getId(), getName(), omtId);
                omtId = null;
                assetOperationApprovalRequest = assetResponseFound.get();
                // The key is cleared before the signal, so a repeated approval for the same entity
                // is ignored.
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
        return (name!= null) ? name : "entity";
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Turns a failed outcome of gatewayRequestAndWait into an error: empty means timeout and false
     * means not approved. True carries no error and throws.
     */
    public static EnumMessage mapError(Optional<Boolean> gtwRsp) {
        if (gtwRsp.isEmpty())
            return new EnumMessage(ClearingError.GatewayTimeout);
        else
            if(!gtwRsp.get())
                return new EnumMessage(ClearingError.GatewayNotApproved);
            else
                throw new IllegalArgumentException("gateway response was OK. cannot create error message");
    }
}
