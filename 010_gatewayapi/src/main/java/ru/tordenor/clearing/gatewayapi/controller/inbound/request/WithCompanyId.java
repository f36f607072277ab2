/*
 * Lets request items that reference a company expose its UUID.
 */
package ru.tordenor.clearing.gatewayapi.controller.inbound.request;

import java.util.UUID;

public interface WithCompanyId {
    UUID getCompanyId();
}
