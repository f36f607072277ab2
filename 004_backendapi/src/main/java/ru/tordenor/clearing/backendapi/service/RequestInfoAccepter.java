/*
 * Consumes queue messages carrying RequestInfoUpdate payloads and applies their status and message
 * to the matching RequestInfo record in the Map_RequestInfo IMDG map. The handler is registered
 * for the request-info-update destination once Spring has built the bean, and records that are
 * absent are not created.
 */
package ru.tordenor.clearing.backendapi.service;

import org.apache.kafka.clients.consumer.Consumer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Service;

import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.service.QueueConsumer;
import ru.tordenor.clearing.platform.messaging.service.RequestInfo;
import ru.tordenor.clearing.platform.messaging.service.RequestInfoUpdate;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;

@Service
public class RequestInfoAccepter extends QueueConsumer implements InitializingBean {

    private final Logger log = LoggerFactory.getLogger(this.getClass());
    private final Imdg<RequestInfo> requestInfoImdg;


    public RequestInfoAccepter(Consumer<String, Object> kafkaQueue, ImdgProvider imdgProvider) {
        super(kafkaQueue);
        requestInfoImdg = imdgProvider.getImdg("Map_RequestInfo", RequestInfo.class);
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // The callback is put into callbacks before init() is called, so init() already sees it
        // registered.
        this.callback(RequestInfoUpdate.class).setConsumer(this::updateRequestInfo).forDestination("request-info-update", callbacks::put);
        this.init();
    }

    private void updateRequestInfo(BaseRequest<RequestInfoUpdate> requestInfoUpdateBaseRequest) {
        RequestInfoUpdate statusInfo = requestInfoUpdateBaseRequest.getRequestPayload();
        // A missing payload or payload id is only logged, since there is nothing to look up.
        if(statusInfo != null && statusInfo.getId() != null) {
            RequestInfo requestInfo = requestInfoImdg.getSingleObjectByID(statusInfo.getId());
            if(requestInfo == null) {
                log.warn("unknown requestInfo id={}; statusInfo: {}", statusInfo.getId(), statusInfo);
                return;
            }
            // Both fields are copied as received, so a null message in the update replaces the
            // stored one with null; update() then writes the changed record back to the map.
            requestInfo.setStatus(statusInfo.getStatus());
            requestInfo.setMessage(statusInfo.getMessage());
            requestInfoImdg.update(requestInfo);
        } else {
            log.warn("BaseRequest id={}, RequestPayload={}: requestInfo id was null", requestInfoUpdateBaseRequest.getId(), statusInfo);
        }
    }
 }
