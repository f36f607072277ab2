/*
 * Fluent builder for OutboundRequest: it collects section, type and content, and build then stamps
 * a fresh random id and the current time. Calling build twice gives two requests with different
 * ids and timestamps but the same collected section, type and content.
 */
package ru.tordenor.clearing.gatewayapi.service.builders;

import java.time.Instant;
import java.util.Map;
import java.util.UUID;

import ru.tordenor.clearing.gatewayapi.controller.outbound.request.OutboundRequest;

public class OutboundRequestBuilder {
    private String section;
    private String requestType;

    private Map<String, Object> content;

    private OutboundRequestBuilder() {
    }

    public static OutboundRequestBuilder builder() {
        return new OutboundRequestBuilder();
    }

    public OutboundRequestBuilder section(String section) {
        this.section = section;
        return this;
    }

    public OutboundRequestBuilder type(String outboundRequestType){
        this.requestType = outboundRequestType;
        return this;
    }

    public OutboundRequestBuilder content(Map<String, Object> content){
        this.content = content;
        return this;
    }

    public OutboundRequest build() {
        OutboundRequest outboundRequest = new OutboundRequest();
        outboundRequest.setId(UUID.randomUUID());
        outboundRequest.setDatetime(Instant.now());
        // A null section or type is not applied, so the request keeps whatever value it already
        // holds. Content is set even when it is null.
        if(section != null) outboundRequest.setSection(section);
        if(requestType != null) outboundRequest.setType(requestType);
        outboundRequest.setContent(content);

        return outboundRequest;
    }


}
