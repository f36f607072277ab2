package ru.tordenor.clearing.platform.messaging.domain.cud.reports;

import lombok.Getter;
import lombok.Setter;

/**
 * Asks for the report of the given type on a clearing session.
 */
@Getter
@Setter
public class ReportRequestWithSessionId extends ReportRequest {

    private static final long serialVersionUID = 1L;

    private Long sessionId;
}
