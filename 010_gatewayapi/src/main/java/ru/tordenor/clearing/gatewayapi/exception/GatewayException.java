/*
 * Unchecked exception that carries the incoming request, the error kind and that error's
 * arguments, and whoever catches it reads all three back through the getters. No message or cause
 * is passed to RuntimeException, so getMessage returns null.
 */
package ru.tordenor.clearing.gatewayapi.exception;

import ru.tordenor.clearing.gatewayapi.controller.inbound.request.CommonRequest;
import ru.tordenor.clearing.gatewayapi.errors.GatewayError;

public class GatewayException extends RuntimeException {

    private final CommonRequest incomeRequest;
    private final Object[] errorArgs;
    private final GatewayError error;

    public GatewayException(CommonRequest incomeRequest, GatewayError error, Object... args) {
        this.error = error;
        this.incomeRequest = incomeRequest;
        // The varargs array is stored as passed, not copied.
        this.errorArgs = args;
    }

    public CommonRequest getIncomeRequest() {
        return incomeRequest;
    }

    public GatewayError getError() {
        return error;
    }

    public Object[] getErrorArgs() {
        return errorArgs;
    }

}
