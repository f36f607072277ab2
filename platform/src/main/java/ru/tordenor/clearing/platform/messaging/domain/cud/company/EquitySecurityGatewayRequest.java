/*
 * A share received from the gateway, carried as an EquitySecurityNewRequest on top of
 * SecurityFondGatewayRequest. Lombok supplies the accessors and a no-arg constructor, which stays
 * available next to the one that takes the payload.
 */
package ru.tordenor.clearing.platform.messaging.domain.cud.company;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.EquitySecurityNewRequest;

/**
 * A share from the gateway.
 */
@Getter
@Setter
@NoArgsConstructor
public class EquitySecurityGatewayRequest extends SecurityFondGatewayRequest {

    private static final long serialVersionUID = 1L;

    private EquitySecurityNewRequest security;

    public EquitySecurityGatewayRequest(EquitySecurityNewRequest security) {
        this.security = security;
    }
}
