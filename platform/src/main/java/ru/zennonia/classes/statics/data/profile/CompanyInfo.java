/*
 * Holds a company's profile attributes, keyed by its company id: type, legal kind, country,
 * residence, description and English names. All are mutable fields with Lombok accessors.
 */
package ru.zennonia.classes.statics.data.profile;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessObject;

/**
 * Profile of a company (table COMPANY_INFO, read and written with Map_Company).
 */
@Getter
@Setter
@ToString(callSuper = true)
public class CompanyInfo extends BusinessObject {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;

    private Long companyId;
    private String corporationSoleType;
    private String countryCode;
    private String description;
    private String professionalSign;
    private String legalKind;
    private String organizationType;
    private String residence;
    /**
     * The English short and full names are kept apart, and neither is derived from the other.
     */
    private String shortNameEng;
    private String fullNameEng;
}
