package ru.tordenor.clearing.platform.messaging.domain;

/**
 * What a request asks its consumer to do.
 */
public enum ActionType {
    NEW, UPDATE, DELETE, SYSTEM
}
