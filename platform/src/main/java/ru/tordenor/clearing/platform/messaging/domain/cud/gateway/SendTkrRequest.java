package ru.tordenor.clearing.platform.messaging.domain.cud.gateway;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

/**
 * Trading clearing registries to send to the gateway; requestId is the id of the gateway request being
 * answered, if any.
 */
@Getter
@Setter
public class SendTkrRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private UUID requestId;
    private List<Tkr> tkrs = new ArrayList<>();
}
