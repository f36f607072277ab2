/*
 * Pairs a currency code with a country code. Both are plain strings with no format check, and
 * Lombok supplies the accessors.
 */
package ru.tordenor.clearing.platform.messaging.domain.cud.securitites;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * Payload of a NEW currency.
 */
@Getter
@Setter
public class CurrencyNewRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private String currencyCode;
    private String countryCode;
}
