/*
 * Holds a new key rate with the dates it applies between and the document it names; nothing here
 * checks that the end follows the start.
 */
package ru.tordenor.clearing.platform.messaging.domain.cud.utilities;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Getter;
import lombok.Setter;

/**
 * Payload of a NEW key rate.
 */
@Getter
@Setter
public class KeyRateNewRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private LocalDate startDate;
    private LocalDate endDate;
    private String document;
    private BigDecimal keyRate;
}
