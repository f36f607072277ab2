/*
 * Holds a company's codes, its short and full names and its workflow status. Its profile is a
 * nested CompanyInfo object held by reference, not by id. Lombok generates the accessors and a
 * toString that also prints the base fields and the profile.
 */
package ru.zennonia.classes.statics.data.company;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessObject;
import ru.zennonia.classes.statics.data.profile.CompanyInfo;

/**
 * A company (table COMPANY, Map_Company); its profile is kept in COMPANY_INFO.
 */
@Getter
@Setter
@ToString(callSuper = true)
public class Company extends BusinessObject {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;

    private String tradingCode;
    private String clearingCode;
    private String registrationCode;
    private String workflowStatus;
    private String shortName;
    private String fullName;
    private CompanyInfo profile;
}
