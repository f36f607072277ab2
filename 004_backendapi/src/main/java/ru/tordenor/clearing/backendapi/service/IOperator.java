/*
 * Contract for sending an action to a named queue and getting back a QueueSuccessResponse; both
 * overloads may throw ExecutionException or InterruptedException.
 */
package ru.tordenor.clearing.backendapi.service;

import java.util.concurrent.ExecutionException;

import ru.tordenor.clearing.backendapi.controller.response.cud.QueueSuccessResponse;
import ru.tordenor.clearing.backendapi.domain.actions.IAction;

public interface IOperator {
    QueueSuccessResponse sendRequestToQueue(String queueName, IAction<?> action, boolean sync) throws ExecutionException, InterruptedException;

    /**
     * Overload taking a Long timeout in place of the sync flag.
     */
    QueueSuccessResponse sendRequestToQueue(String queueName, IAction<?> action, Long timeout) throws ExecutionException, InterruptedException;
}
