package ru.tordenor.clearing.platform.messaging.domain.cud.securitites;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * A money market security as the gateway sends it; uuid is the initiator id at the exchange.
 */
@Getter
@Setter
public class MoneyMarketSecurityNewGatewayRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private String uuid;
    private MoneyMarketSecurityNewRequest moneyMarketSecurityNewRequest;
}
