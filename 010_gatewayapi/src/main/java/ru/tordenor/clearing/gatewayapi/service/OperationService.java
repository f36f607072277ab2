/*
 * Collects per-asset answers for batches of sent assets. When every asset in a batch has answered,
 * it sends one approval message to "asset-operation-approval". The shared sentAssets map holds the
 * batches, keyed by initial request id. Each incoming OperationsRequest is matched by id to a
 * SentAsset, which is then marked as answered and keeps that response. A batch is removed from the
 * map once its approval has been sent.
 */
package ru.tordenor.clearing.gatewayapi.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

import ru.tordenor.clearing.gatewayapi.controller.inbound.request.operations.OperationsRequest;
import ru.tordenor.clearing.gatewayapi.controller.inbound.request.operations.SentAsset;
import ru.tordenor.clearing.platform.messaging.domain.cud.gateway.AssetOperationApprovalRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.gateway.SingleAssetResponse;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;

@Service
public class OperationService {

    /**
     * Injected map named "sentAssets": key is the initial request id, value the assets sent under
     * it; entries are changed and removed here.
     */
    private final Map<Long, List<SentAsset>> sentAssets;

    private final KafkaSender kafkaSender;

    public OperationService(@Qualifier("sentAssets") Map<Long, List<SentAsset>> sentAssets, KafkaSender kafkaSender) {
        this.sentAssets = sentAssets;
        this.kafkaSender = kafkaSender;
    }

    public void checkAssetsAndSendMessage(OperationsRequest operationsRequest) {
        Long requestId = null;

        // Linear scan over all batches; the first batch with an asset of the same id wins, and if
        // none matches requestId stays null and the call does nothing.
        for (Map.Entry<Long, List<SentAsset>> entry : sentAssets.entrySet()) {
            List<SentAsset> value = entry.getValue();
            Optional<SentAsset> assetById =
                    value.stream().filter(sentAsset -> sentAsset.getId().equals(operationsRequest.getId())).findFirst();

            if (assetById.isEmpty()) {
                continue;
            }

            requestId = entry.getKey();

            SentAsset sentAsset = assetById.get();
            sentAsset.setReceivedResponse(true);
            sentAsset.setOperationsRequest(operationsRequest);

            break;
        }

        if (requestId != null) {
            List<SentAsset> assets = sentAssets.get(requestId);

            // For example, in a batch of three where two assets have answered nothing is sent; the
            // third answer makes allMatch true and triggers the send.
            boolean isAllReceivedInBatch = assets.stream().allMatch(SentAsset::isReceivedResponse);

            if (isAllReceivedInBatch) {
                List<SingleAssetResponse> responsesToClearing = new ArrayList<>();

                for (SentAsset sentAsset : assets) {
                    SingleAssetResponse singleAssetResponse = new SingleAssetResponse();
                    // Each approval pairs the asset's entity id with the result from the response
                    // stored on that asset.
                    singleAssetResponse.setApproved(sentAsset.getOperationsRequest().getResult());
                    singleAssetResponse.setEntityId(sentAsset.getEntityId());
                    responsesToClearing.add(singleAssetResponse);
                }

                AssetOperationApprovalRequest assetOperationApprovalRequest =
                        new AssetOperationApprovalRequest();
                assetOperationApprovalRequest.setApprovals(responsesToClearing);
                assetOperationApprovalRequest.setInitialRequestId(requestId);
                kafkaSender.sendRequestToQueue(
                        "asset-operation-approval", assetOperationApprovalRequest);
                // Dropping the finished batch keeps a later response with the same id from
                // matching it again.
                sentAssets.remove(requestId);
            }
        }
    }
}
