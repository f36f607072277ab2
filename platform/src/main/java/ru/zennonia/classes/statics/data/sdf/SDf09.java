package ru.zennonia.classes.statics.data.sdf;

import java.time.Instant;

import lombok.Getter;
import lombok.Setter;

import ru.tordenor.platform.classes.base.TordenorObjectBase;

/**
 * Record of a DF-09 SWIFT file, the answer to a DF-08 record (SDf08), exported by 019_exporter.
 */
@Getter
@Setter
public class SDf09 extends TordenorObjectBase {

    private static final long serialVersionUID = 293236453421L;

    private String inDocument;
    private String depoCode;
    private String quantity;
    private String securityCode;
    private String clientName;
    private String result;
    private Instant generationTime;
    private Long generationId;
}
