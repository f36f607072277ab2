package ru.tordenor.clearing.platform.messaging.domain.cud.security;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * A currency pair security as the gateway sends it, with the letter codes of its two currencies and
 * its trade mode.
 */
@Getter
@Setter
public class CurrencyPairSecurityNewGatewayRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private String tradeMode;
    private String lotCurrencyLetterCode;
    private String matchedCurrencyLetterCode;
    private CurrencyPairSecurityNewRequest currencySecurityNewRequest;
}
