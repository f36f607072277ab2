/*
 * Holds one DF-10 record as mutable fields with Lombok getters and setters; its field list matches
 * SDf08 one for one.
 */
package ru.zennonia.classes.statics.data.sdf;

import java.time.Instant;

import lombok.Getter;
import lombok.Setter;

import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.classes.base.interfaces.WithFileName;

/**
 * Record of an incoming DF-10 SWIFT file, read by 020_importer.
 */
@Getter
@Setter
public class SDf10 extends TordenorObjectBase implements WithFileName {

    private static final long serialVersionUID = 293236453421L;

    /**
     * outDocument is text; the SDf11 reply carries both outDocument and inDocument.
     */
    private String outDocument;
    private String depoCode;
    private String quantity;
    private String securityCode;
    private String clientName;
    private String fileName;
    private Instant generationTime;
    private Long generationId;
}
