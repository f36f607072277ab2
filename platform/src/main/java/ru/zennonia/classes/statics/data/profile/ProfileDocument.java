/*
 * Describes one document of a company (type, name, number, issue details, place, validity range
 * and link) as mutable fields with Lombok accessors and toString.
 */
package ru.zennonia.classes.statics.data.profile;

import java.time.LocalDate;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessObject;

/**
 * A document of a company profile (table PROFILE_DOCUMENT, Map_ProfileDocument).
 */
@Getter
@Setter
@ToString(callSuper = true)
public class ProfileDocument extends BusinessObject {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;

    private Long companyId;
    private String documentType;
    private LocalDate issueDate;
    private String issuePlace;
    private String issuer;
    private String issuerCode;
    private String name;
    private String number;
    private String place;
    /**
     * The validity range is not checked, so the end date may precede the start date or be null.
     */
    private LocalDate validFromDate;
    private LocalDate validToDate;
    private String link;
}
