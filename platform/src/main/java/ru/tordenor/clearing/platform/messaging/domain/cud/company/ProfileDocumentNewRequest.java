/*
 * A mutable serializable bean with Lombok accessors and no logic. Each field is an object type
 * that stays null until it is set, and companyId links the document to its company only by id.
 */
package ru.tordenor.clearing.platform.messaging.domain.cud.company;

import java.io.Serializable;
import java.time.LocalDate;

import lombok.Getter;
import lombok.Setter;

/**
 * Payload of a NEW profile document of a company.
 */
@Getter
@Setter
public class ProfileDocumentNewRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long companyId;
    private String documentType;
    private LocalDate issueDate;
    private String issuePlace;
    private String issuer;
    private String issuerCode;
    private String name;
    private String number;
    private String place;
    private LocalDate validFromDate;
    private LocalDate validToDate;
    private String link;
}
