package ru.tordenor.clearing.platform.messaging.domain.cud.gateway;

import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import ru.tordenor.clearing.platform.messaging.domain.cud.schedule.LauncherCommandRequest;

/**
 * A launcher command as the gateway reads it; properties it does not know are kept in {@link
 * #getUnknownProperties()}.
 */
public class GatewayTaskRequest extends LauncherCommandRequest {

    private static final long serialVersionUID = 1L;

    private final Map<String, Object> unknownProperties = new LinkedHashMap<>();

    @JsonAnyGetter
    public Map<String, Object> getUnknownProperties() {
        return unknownProperties;
    }

    @JsonAnySetter
    public void setUnknownProperty(String name, Object value) {
        unknownProperties.put(name, value);
    }
}
