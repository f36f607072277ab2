package ru.tordenor.clearing.platform.messaging.domain.cud.company;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * Payload of an UPDATE of a settlement house property.
 */
@Getter
@Setter
public class SettlementHousePropertyUpdateRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Long companyId;
    private String currencyCode;
}
