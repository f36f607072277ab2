package ru.tordenor.clearing.platform.messaging.domain.cud.gateway;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * One report file to announce to the gateway.
 */
@Getter
@Setter
public class ReportPart implements Serializable {

    private static final long serialVersionUID = 1L;

    private String reportType;
    private String section;
    private String fileName;
}
