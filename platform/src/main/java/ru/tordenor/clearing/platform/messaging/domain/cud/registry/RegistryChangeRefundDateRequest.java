package ru.tordenor.clearing.platform.messaging.domain.cud.registry;

import java.io.Serializable;
import java.time.LocalDate;

import lombok.Getter;
import lombok.Setter;

/**
 * Payload of a change of the refund date of a group of registries.
 */
@Getter
@Setter
public class RegistryChangeRefundDateRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long groupId;
    private LocalDate refundDate;
}
