package ru.tordenor.clearing.platform.messaging.domain.cud.reports;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * Asks for the report of the given type.
 */
@Getter
@Setter
public class ReportRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private String reportId;
}
