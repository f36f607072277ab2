/*
 * Has the two code fields of CurrencyNewRequest plus id, which picks the currency. The codes are
 * plain strings with no format check.
 */
package ru.tordenor.clearing.platform.messaging.domain.cud.securitites;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * Payload of an UPDATE of a currency.
 */
@Getter
@Setter
public class CurrencyUpdateRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String currencyCode;
    private String countryCode;
}
