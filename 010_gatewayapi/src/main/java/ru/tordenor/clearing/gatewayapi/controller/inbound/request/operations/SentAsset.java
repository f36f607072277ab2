/*
 * Mutable holder that ties an OperationsRequest to a UUID id and a numeric entity id. A flag
 * records whether a response has come back for it.
 */
package ru.tordenor.clearing.gatewayapi.controller.inbound.request.operations;

import java.util.UUID;

public class SentAsset {

    /**
     * Starts false and changes only through setReceivedResponse.
     */
    private boolean isReceivedResponse = false;

    private UUID id;

    /**
     * This is a boxed Long, so it is null until it is set.
     */
    private Long entityId;

    private OperationsRequest operationsRequest;

    public boolean isReceivedResponse() {
        return isReceivedResponse;
    }

    public void setReceivedResponse(boolean receivedResponse) {
        isReceivedResponse = receivedResponse;
    }

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public OperationsRequest getOperationsRequest() {
        return operationsRequest;
    }

    public void setOperationsRequest(OperationsRequest operationsRequest) {
        this.operationsRequest = operationsRequest;
    }

    public Long getEntityId() {
        return entityId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }
}
