/*
 * Holds one entry of the incoming-document register: when and under which number it was
 * registered, who sent it and how it arrived, the related dates and amount, and its result and
 * comment. Lombok supplies the accessors and toString.
 */
package ru.zennonia.classes.statics.data.journal;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalTime;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessObject;

/**
 * A line of the journal of incoming documents (table IN_DOCUMENT_JOURNAL, Map_InDocumentJournal).
 */
@Getter
@Setter
@ToString(callSuper = true)
public class InDocumentJournal extends BusinessObject {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;

    /**
     * Date and time are kept as separate zone-less values, so a full timestamp has to be rebuilt
     * from both with a zone the caller chooses.
     */
    private LocalDate registrationDate;
    private LocalTime registrationTime;
    private Long registrationNumber;
    private String documentName;
    private String sender;
    private Long quantity;
    private String clearingCode;
    private String courierType;
    private LocalDate emailDate;
    private BigDecimal amount;
    private String dossierNumber;
    private String resultStatus;
    private String comment;
    private LocalDate receiptDate;
}
