/*
 * Gives a company, referenced by id, one role with its own workflow status. Lombok generates the
 * accessors and a toString that includes the base fields.
 */
package ru.zennonia.classes.statics.data.company;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessObject;

/**
 * A role of a company (table COMPANY_ROLE_SET, Map_CompanyRoleSet).
 */
@Getter
@Setter
@ToString(callSuper = true)
public class CompanyRoleSet extends BusinessObject {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;

    private Long companyId;
    private String companyRole;
    private String workflowStatus;
}
