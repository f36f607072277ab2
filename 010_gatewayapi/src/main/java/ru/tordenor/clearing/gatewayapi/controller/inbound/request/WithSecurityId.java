package ru.tordenor.clearing.gatewayapi.controller.inbound.request;

import java.util.UUID;

/**
 * Implemented by request items that reference a security by UUID.
 */
public interface WithSecurityId {
    UUID getSecurityId();
}
