/*
 * Lets request items expose their own UUID identifier.
 */
package ru.tordenor.clearing.gatewayapi.controller.inbound.request;

import java.util.UUID;

public interface WithId {
    UUID getId();
}
