/*
 * Adds one bond to the listings, coupon periods and cash flows it inherits, so that a single
 * serializable message carries all of them.
 */
package ru.tordenor.clearing.platform.messaging.domain.cud.company;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.FixedIncomeSecurityNewRequest;

/**
 * A bond from the gateway.
 */
@Getter
@Setter
@NoArgsConstructor
public class FixedIncomeGatewayRequest extends SecurityFondGatewayRequest {

    private static final long serialVersionUID = 1L;

    private FixedIncomeSecurityNewRequest security;

    /**
     * Stores the reference as given, with no check; the inherited lists stay null until they are
     * set.
     */
    public FixedIncomeGatewayRequest(FixedIncomeSecurityNewRequest security) {
        this.security = security;
    }
}
