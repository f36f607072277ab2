package ru.tordenor.clearing.platform.messaging.domain.cud.utilities;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * Announces an exported LIM file of a section.
 */
@Getter
@Setter
public class LimExportedRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private String limFileName;
    private String section;
}
