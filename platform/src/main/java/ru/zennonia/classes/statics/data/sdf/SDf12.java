/*
 * Holds one DF-12 record as mutable fields with Lombok getters and setters; an SDf13 reply points
 * back to it through its inDocument field.
 */
package ru.zennonia.classes.statics.data.sdf;

import java.time.Instant;

import lombok.Getter;
import lombok.Setter;

import ru.tordenor.platform.classes.base.TordenorObjectBase;

/**
 * Record of a DF-12 SWIFT file built from a PaymentInstruction, exported by 019_exporter.
 */
@Getter
@Setter
public class SDf12 extends TordenorObjectBase {

    private static final long serialVersionUID = 293236453421L;

    private String outDocument;
    private String transactionNumber;
    private String transactionQuantity;
    private String direction;
    private String quantity;
    private String securityCode;
    private String depoCodeSender;
    /**
     * The field is spelled depoCodeAdressee, so Lombok names its accessors getDepoCodeAdressee and
     * setDepoCodeAdressee.
     */
    private String depoCodeAdressee;
    private Instant generationTime;
    private Long generationId;
}
