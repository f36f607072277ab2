/*
 * Builds the GatewayResult record that logs an outbound request. The record holds a formatted copy
 * of the request, its id, and a readable name chosen from the request type, the section and, for
 * asset operations, the direction. The calls depend on order: assetOperation must come before
 * outboundRequest, because outboundRequest picks the name from the direction already stored.
 * outboundRequest must come before build, which reads the formatted text. Both timestamps come
 * from one Instant, so created and updated are equal on a new record.
 */
package ru.tordenor.clearing.gatewayapi.service.builders;

import java.time.Instant;

import ru.zennonia.classes.statics.data.register.GatewayResult;
import ru.tordenor.clearing.gatewayapi.controller.outbound.request.OutboundRequest;
import ru.tordenor.clearing.gatewayapi.enums.OutboundRequestType;
import ru.tordenor.clearing.platform.messaging.domain.cud.clearing.AssetOperationRequest;
import ru.tordenor.clearing.platform.messaging.serialization.LogFormatter;
import ru.tordenor.platform.enumeration.InOutDirection;
import ru.tordenor.platform.enumeration.Section;
import ru.tordenor.platform.utils.enumeration.IEnumKey;

public class GatewayResultBuilder {
    /**
     * These fields collect state across the fluent calls and are read by build. nameRequest stays
     * null for request types that match none of the three branches.
     */
    private String requestId;
    private String nameRequest;
    private String request;
    private InOutDirection direction;


    private GatewayResultBuilder() {
    }

    public static GatewayResultBuilder builder() {
        return new GatewayResultBuilder();
    }

    /**
     * Stores only the direction, resolved from the operation's key; nothing else from the
     * operation is kept.
     */
    public GatewayResultBuilder assetOperation(AssetOperationRequest assetOperation) {
        this.direction = IEnumKey.getEnumByKey(InOutDirection.class, assetOperation.getDirection());
        return this;
    }

    public GatewayResultBuilder outboundRequest(OutboundRequest outboundRequest) {
        this.request = LogFormatter.toString(outboundRequest);
        this.requestId = outboundRequest.getId().toString();
        Section section = IEnumKey.getEnumByKey(Section.class, outboundRequest.getSection());
        // Without an earlier assetOperation call, direction is null, so an ASSET_OPERATION request
        // falls through. It also matches neither later branch, so it ends up with no name.
        if(direction != null && OutboundRequestType.ASSET_OPERATION.equalsByKey(outboundRequest.getType()))
        {
            this.nameRequest = getNameReqByAsset(section, direction);
        } else if (OutboundRequestType.FILL_LIMITS.equalsByKey(outboundRequest.getType()))
        {
            this.nameRequest = getNameReqByLim(section);
        } else if (OutboundRequestType.MEMBER_RESPONSE_TKR.equalsByKey(outboundRequest.getType()))
        {
            this.nameRequest = "Выгрузка ТКР";
        }
        return this;
    }

    public GatewayResult build() {
        GatewayResult outboundRequest = new GatewayResult();
        Instant now = Instant.now();
        outboundRequest.setCreated(now);
        outboundRequest.setUpdated(now);
        outboundRequest.setRequestId(requestId);
        outboundRequest.setNameRequest(nameRequest);
        // Caps the stored text at 1000 characters: a 1500-character formatted request keeps
        // characters 0 to 999. The field itself is reassigned, so a later build call sees the cut
        // text.
        if(request.length() > 1000){
            request = request.substring(0, 1000);
        }
        outboundRequest.setRequest(request);
        return outboundRequest;
    }

    /**
     * Direction in selects the credit labels, and every other direction selects the debit labels.
     * Within each, MKR, FOND and CURR get fixed labels, and any other section gets the prefix
     * followed by its key.
     */
    private String getNameReqByAsset(Section section,InOutDirection direction){
        String nameRequest;
        if(InOutDirection.in.equals(direction))
        {
            if(Section.MKR.equals(section))
            {
                nameRequest =  "Зачисление денежных средств";
            }else if(Section.FOND.equals(section))
            {
                nameRequest =  "Зачисление ценных бумаг";
            }else if(Section.CURR.equals(section))
            {
                nameRequest =  "Зачисление валютных средств";
            }else
            {
                nameRequest =  "Зачисление " + section.getKey();
            }
        }else
        {
            if(Section.MKR.equals(section))
            {
                nameRequest =  "Списание денежных средств";
            }else if(Section.FOND.equals(section))
            {
                nameRequest =  "Списание ценных бумаг";
            }else if(Section.CURR.equals(section))
            {
                nameRequest =  "Списание валютных средств";
            }
                else
            {
                nameRequest =  "Списание " + section.getKey();
            }
        }
        return nameRequest;
    }

    /**
     * Uses the same section mapping as the asset labels, with no direction involved.
     */
    private String getNameReqByLim(Section section){
        String nameRequest;
        if(Section.MKR.equals(section))
        {
            nameRequest =   "Лимиты по денежным средствам";
        }else if(Section.FOND.equals(section))
        {
            nameRequest =   "Лимиты по ценным бумагам";
        }else if(Section.CURR.equals(section))
        {
            nameRequest =   "Лимиты по валютным средствам";
        }else
        {
            nameRequest =   "Лимиты по " + section.getKey();
        }
        return nameRequest;
    }


}
