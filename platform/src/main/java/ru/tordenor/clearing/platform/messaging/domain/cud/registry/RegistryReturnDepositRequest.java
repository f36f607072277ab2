/*
 * Names the registry by id and carries a BigDecimal balance. The class declares no methods, so
 * WithId is met by the Lombok accessors.
 */
package ru.tordenor.clearing.platform.messaging.domain.cud.registry;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;

import ru.tordenor.platform.classes.base.interfaces.WithId;

/**
 * Payload of a return of a deposit registry.
 */
@Getter
@Setter
public class RegistryReturnDepositRequest implements Serializable, WithId {

    private static final long serialVersionUID = 1L;

    private Long id;
    private BigDecimal balance;
}
