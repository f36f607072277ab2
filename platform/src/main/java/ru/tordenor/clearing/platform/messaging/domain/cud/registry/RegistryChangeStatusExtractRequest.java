package ru.tordenor.clearing.platform.messaging.domain.cud.registry;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

import ru.tordenor.platform.classes.base.interfaces.WithId;

/**
 * Payload of a change of the status of a registry by an extract.
 */
@Getter
@Setter
public class RegistryChangeStatusExtractRequest implements Serializable, WithId {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String contract;
    private String registryStatus;
}
