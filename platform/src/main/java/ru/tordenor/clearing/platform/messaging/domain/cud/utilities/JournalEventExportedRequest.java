/*
 * Holds one journal entry of an exported file, with the same fields as the SDF entry except the
 * dossier number.
 */
package ru.tordenor.clearing.platform.messaging.domain.cud.utilities;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalTime;

import lombok.Getter;
import lombok.Setter;

/**
 * Journal entry of an exported file.
 */
@Getter
@Setter
public class JournalEventExportedRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Jackson reads and writes this field under its name as spelled here, registratoinDate, so a
     * sender must use that key or the date stays null.
     */
    private LocalDate registratoinDate;
    private LocalTime registrationTime;
    private Long registrationNumber;
    private String documentName;
    private String resultStatus;
}
