/*
 * Links a company, by companyId, to a currency code held as a plain string. Lombok supplies the
 * accessors, and unset fields stay null.
 */
package ru.tordenor.clearing.platform.messaging.domain.cud.company;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * Payload of a NEW settlement house property.
 */
@Getter
@Setter
public class SettlementHousePropertyNewRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long companyId;
    private String currencyCode;
}
