/*
 * Holds one DF-20 record as mutable fields with Lombok getters and setters; each row column is a
 * String. SDf21 differs only in naming the security column securityCode instead of security.
 */
package ru.zennonia.classes.statics.data.sdf;

import java.time.Instant;

import lombok.Getter;
import lombok.Setter;

import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.classes.base.interfaces.WithFileName;

/**
 * Record of an incoming DF-20 SWIFT file, read by 020_importer.
 */
@Getter
@Setter
public class SDf20 extends TordenorObjectBase implements WithFileName {

    private static final long serialVersionUID = 293236453421L;

    private String outDocument;
    private String inDocument;
    private String security;
    private String securityName;
    private String securityType;
    /**
     * openBalance, closeBalance and operationDate stay as text, and nothing in this class parses
     * them.
     */
    private String openBalance;
    private String depoCodeCl;
    private String nameCl;
    private String quantity;
    private String operationCode;
    private String depoCodeCorr;
    private String operationDate;
    private String closeBalance;
    private String transactionNumber;
    private String fileName;
    private Instant generationTime;
    private Long generationId;
}
