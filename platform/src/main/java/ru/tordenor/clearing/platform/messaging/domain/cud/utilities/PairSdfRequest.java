package ru.tordenor.clearing.platform.messaging.domain.cud.utilities;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * Announces an SDF file (its generation id, file name and table) to pair it with its answer.
 */
@Getter
@Setter
public class PairSdfRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long generationId;
    private String fileNameSDf;
    private String tableSDf;
}
