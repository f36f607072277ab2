/*
 * Holds one journal entry of an exported SDF file: the date, time and number under which it was
 * registered, the document and dossier it names, and its result status.
 */
package ru.tordenor.clearing.platform.messaging.domain.cud.system;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalTime;

import lombok.Getter;
import lombok.Setter;

/**
 * Journal entry of an exported SDF file.
 */
@Getter
@Setter
public class JournalSdf implements Serializable {

    private static final long serialVersionUID = 1L;

    private LocalDate registrationDate;
    private LocalTime registrationTime;
    private Long registrationNumber;
    private String documentName;
    private String dossierNumber;
    private String resultStatus;
}
