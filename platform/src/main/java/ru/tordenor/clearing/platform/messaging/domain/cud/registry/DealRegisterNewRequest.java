package ru.tordenor.clearing.platform.messaging.domain.cud.registry;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * Announces a new execution of the given kind to the registry.
 */
@Getter
@Setter
public class DealRegisterNewRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long executionId;
    private Long exchangeExecutionId;
    private ExecutionType executionType;
}
