/*
 * Payload for changing a company and its company info. The id picks the company; the rest are
 * names in two languages, description, legal and organization attributes, country, residence and
 * workflow status, all as strings.
 */
package ru.tordenor.clearing.platform.messaging.domain.cud.company;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * Payload of an UPDATE of the company and its company info.
 */
@Getter
@Setter
public class CompanyInfoUpdateRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String shortName;
    private String fullName;
    private String shortNameEng;
    private String fullNameEng;
    private String description;
    private String corporationSoleType;
    private String countryCode;
    private String legalKind;
    private String organizationType;
    private String professionalSign;
    private String residence;
    private String workflowStatus;
}
