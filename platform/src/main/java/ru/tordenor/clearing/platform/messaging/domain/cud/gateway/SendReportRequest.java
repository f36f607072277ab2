package ru.tordenor.clearing.platform.messaging.domain.cud.gateway;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * Report files of clearing sessions to announce to the gateway.
 */
@Getter
@Setter
public class SendReportRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private String type;
    private List<Long> sessionId;
    private List<ReportPart> reports;
}
