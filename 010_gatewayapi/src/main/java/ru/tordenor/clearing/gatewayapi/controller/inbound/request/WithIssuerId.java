/*
 * Lets request items that reference an issuer expose its UUID.
 */
package ru.tordenor.clearing.gatewayapi.controller.inbound.request;

import java.util.UUID;

public interface WithIssuerId {
    UUID getIssuerId();
}
