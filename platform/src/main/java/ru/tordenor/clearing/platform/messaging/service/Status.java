package ru.tordenor.clearing.platform.messaging.service;

/**
 * State of a request kept in {@code Map_RequestInfo}: {@link #Processing} until its consumer answers
 * with {@link #Success} or {@link #Error}.
 */
public enum Status {
    Processing, Success, Error
}
