package ru.tordenor.clearing.platform.messaging.domain.cud.gateway;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * The exchange answer on one asset operation.
 */
@Getter
@Setter
public class SingleAssetResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long entityId;
    private boolean approved;
}
