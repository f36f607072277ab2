/*
 * Carries a BigDecimal balance with the ids of a registry and a company. The class declares no
 * methods, so whatever WithId requires comes from the Lombok accessors.
 */
package ru.tordenor.clearing.platform.messaging.domain.cud.registry;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;

import ru.tordenor.platform.classes.base.interfaces.WithId;

/**
 * Payload of a funds identification on a registry.
 */
@Getter
@Setter
public class IdentificationFundsRequest implements Serializable, WithId {

    private static final long serialVersionUID = 1L;

    private Long id;
    private BigDecimal balance;
    private Long tradingClearingRegistryId;
    private Long companyId;
}
