package ru.tordenor.clearing.platform.messaging.domain.cud.reports;

import lombok.Getter;
import lombok.Setter;

/**
 * Asks for the report of the given type on a registry of a clearing session.
 */
@Getter
@Setter
public class ReportRequestWithRegistryId extends ReportRequestWithSessionId {

    private static final long serialVersionUID = 1L;

    private Long registryId;
}
