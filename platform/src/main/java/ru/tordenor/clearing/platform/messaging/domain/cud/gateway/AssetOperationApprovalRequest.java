package ru.tordenor.clearing.platform.messaging.domain.cud.gateway;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * The exchange answers on a batch of asset operations; initialRequestId is the id of the request that
 * sent the batch.
 */
@Getter
@Setter
public class AssetOperationApprovalRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long initialRequestId;
    private List<SingleAssetResponse> approvals;
}
