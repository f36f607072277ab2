package ru.tordenor.clearing.gatewayapi.controller.inbound.request;

/**
 * A boxed Boolean, so implementations may return null as well as true or false.
 */
public interface WithResult {
    Boolean getResult();
}
