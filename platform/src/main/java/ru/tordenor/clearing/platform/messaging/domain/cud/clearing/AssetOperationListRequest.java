/*
 * Wraps the asset operations sent for confirmation. It is typed as a Collection, so order and
 * duplicates depend on the implementation the sender supplies.
 */
package ru.tordenor.clearing.platform.messaging.domain.cud.clearing;

import java.io.Serializable;
import java.util.Collection;

import lombok.Getter;
import lombok.Setter;

/**
 * Asset operations to confirm at the gateway.
 */
@Getter
@Setter
public class AssetOperationListRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private Collection<AssetOperationRequest> assetOperationRequests;
}
