package ru.tordenor.clearing.platform.messaging.domain.cud.importexport;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * Command to export an SWT file of the given type for an SDF group or a clearing session.
 */
@Getter
@Setter
public class SwtExporterRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private String type;
    private Long groupId;
    private Long sessionId;
}
