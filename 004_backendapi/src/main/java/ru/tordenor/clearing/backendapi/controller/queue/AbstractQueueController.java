/*
 * Shared base for the queue controllers: it hands an action to the operator for a named queue
 * destination and wraps whatever the operator returns as the payload of a success response with
 * code 0. Failures from the send are not turned into an error response here; they leave the method
 * as exceptions for the caller to handle.
 */
package ru.tordenor.clearing.backendapi.controller.queue;

import java.util.concurrent.ExecutionException;

import ru.tordenor.clearing.backendapi.controller.response.cud.CudResponse;
import ru.tordenor.clearing.backendapi.domain.actions.IAction;
import ru.tordenor.clearing.backendapi.service.IOperator;

public abstract class AbstractQueueController{

    private final IOperator operator;

    public AbstractQueueController(IOperator operator) {
        this.operator = operator;
    }

    protected <T> CudResponse processRequest(String destination, IAction<T> iAction) throws ExecutionException, InterruptedException {
        CudResponse responseToClient = new CudResponse();
        responseToClient.setPayload(operator.sendRequestToQueue(destination, iAction, true));
        responseToClient.setCode(0L);
        responseToClient.setMessage("success");
        return responseToClient;
    }

    /**
     * Works like the overload above, but passes the caller's user id to the operator in place of
     * the fixed true flag.
     */
    protected <T> CudResponse processRequest(String destination, IAction<T> iAction, Long userId) throws ExecutionException, InterruptedException {
        CudResponse responseToClient = new CudResponse();
        responseToClient.setPayload(this.operator.sendRequestToQueue(destination, iAction, userId));
        responseToClient.setCode(0L);
        responseToClient.setMessage("success");
        return responseToClient;
    }
}
